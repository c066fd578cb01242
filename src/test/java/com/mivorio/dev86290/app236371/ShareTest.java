/*
 * Launches the list screen Podcast3581, waits until its adapter has at least two rows, and picks
 * Share on row 1 with pick(). TrackInfoDialogTest reuses pick() for its own menu item. The started
 * intent is unwrapped from a chooser if one was used. Its text must begin with the listening_to
 * string and row 1's title, and end with row 1's file from the resource arrays.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** A long press on a row of the list screen opens its context menu; the user picks the item. */
    static void pick(Podcast3581 screen, int row, int label) {
        ListView list = screen.getListView();
        // Without a measure and layout pass the list has no child views, so getChildAt(row) would
        // return null. The row index counts visible children, so it matches the adapter position
        // only while the list is at its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
        // The context menu appears as an AlertDialog whose list holds the menu item labels.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by their displayed text, so a label resource that differs from the
            // menu's title is never found.
            if (screen.getString(label).equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
                return;
            }
        }
        // Reached only when no item on the menu carries the label, which names both in the failure
        // message.
        throw new AssertionError("no " + screen.getString(label) + " on row " + row);
    }

    @Test
    public void shareOnARowSendsItsTitleAndUri() {
        Podcast3581 screen = Host.launch(Podcast3581.class, new Intent(Intent.ACTION_MAIN)).get();
        // More than one row is required because the test uses row 1, the second entry.
        assertTrue(Host.waitUntil(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() > 1, 10000));
        pick(screen, 1, R.string.audio_context_menu_share);

        Intent sent = shadowOf(screen).getNextStartedActivity();
        // A share sent through a chooser carries the real ACTION_SEND intent in EXTRA_INTENT, so
        // it is unwrapped before checking.
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        String title = screen.getResources().getStringArray(R.array.Podcast3581_track_titles)[1];
        String uri = screen.getResources().getStringArray(R.array.Podcast3581_track_files)[1];
        assertTrue(text, text.startsWith(screen.getString(R.string.listening_to) + " " + title) && text.endsWith(uri));
    }
}
