/*
 * Robolectric tests of the shared action bar menu. They cover the navigation items built from the
 * activity_classes and activity_titles arrays, the about dialog, and the home button on the
 * episode screen. Each test launches a real activity through Host and reads what its shadow
 * recorded as started or shown.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest {

    @Test
    public void eachNavigationItemStartsItsScreenAndAboutShowsTheDialog() {
        Podcast3581 screen = Host.launch(Podcast3581.class, new Intent(Intent.ACTION_MAIN)).get();
        ShadowActivity shadow = shadowOf(screen);
        RoboMenu menu = new RoboMenu(screen);
        // onCreatePanelMenu fills the RoboMenu as the framework would for the options panel, so
        // items can then be found by id.
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        String[] classes = screen.getResources().getStringArray(R.array.activity_classes);
        String[] titles = screen.getResources().getStringArray(R.array.activity_titles);
        for (int i = 0; i < classes.length; i++) {
            // Navigation items take ids of Menu.FIRST plus their array index, and titles[i] must
            // pair with classes[i], so both arrays need the same order and length.
            assertEquals(titles[i], menu.findItem(Menu.FIRST + i).getTitle().toString());
            assertTrue(screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(Menu.FIRST + i)));
            // The started class name is the package name joined to the array entry, so entries are
            // simple class names.
            assertEquals(screen.getPackageName() + "." + classes[i], shadow.getNextStartedActivity().getComponent().getClassName());
        }

        // About is handled through the activity's managed dialogs, which is why the shadow can
        // report it under id 0.
        assertTrue(screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.about)));
        assertEquals(Integer.valueOf(0), shadow.getLastShownDialogId());
        AlertDialog about = (AlertDialog) shadow.getDialogById(0);
        assertTrue(about.isShowing());
        // The message must contain both the app name and the literal 1.0.
        String text = ((TextView) about.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains(screen.getString(R.string.app_name)) && text.contains("1.0"));
    }

    @Test
    public void homeOnTheEpisodeScreenReturnsToTheList() {
        Playlist playlist = new Playlist("Podcast3581/test", "Test", Collections.singletonList(
                PlaylistExpander.makeItem("http://127.0.0.1/a.mp3", "A", "", MediaSourceType.URI)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Podcast3581_Episode.class)
                .putExtra("PLAYLIST", playlist).putExtra("TRACK_INDEX", 0);
        Podcast3581_Episode screen = Host.launch(Podcast3581_Episode.class, intent).get();
        // A one-track playlist is enough to open the episode screen. Home must start the list
        // screen and finish this one.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(Podcast3581.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
