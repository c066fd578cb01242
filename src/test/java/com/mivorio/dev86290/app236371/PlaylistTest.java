/*
 * Tests how the list screen keeps its playlist in Podcast3581_playlist.json across starts.
 * restartWithSavedFile runs one full start and stop so the file exists, then rewrites its first
 * title and timestamp and starts again, so the rows show whether the file was loaded or expanded
 * anew. rows reads titles through the adapter, titles joins the resource track titles, and find
 * and findProgress search the window's view tree for the Refresh button and the progress view.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The list screen's saved playlist: a start within a day loads it, an older or unreadable one is
 * expanded anew from the track arrays, Refresh re-expands it behind a progress view, and onStop
 * saves it and the list position.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void savedFileWithinADayIsLoaded() throws Exception {
        // An hour-old file is within the day, so the changed title shows in the first row.
        Podcast3581 screen = restartWithSavedFile("Changed title", 60 * 60 * 1000L);
        assertTrue(Host.waitUntil(() -> "Changed title".equals(rows(screen)[0]), 10000));
        assertEquals(4, rows(screen).length);
    }

    @Test
    public void savedFileTwoDaysOldIsExpandedAnew() throws Exception {
        Podcast3581 screen = restartWithSavedFile("Changed title", 2 * DAY);
        // Rows matching the resource titles again mean the changed title was thrown away and the
        // list expanded anew.
        assertTrue(Host.waitUntil(() -> titles(screen).equals(String.join("|", rows(screen))), 10000));
        JSONObject saved = savedFile(screen);
        assertEquals(titles(screen).split("\\|")[0], saved.getJSONArray("items").getJSONObject(0).getString("title"));
        // Expanding anew also rewrites the file with a fresh timestamp, here within a minute of
        // now.
        assertTrue(System.currentTimeMillis() - saved.getLong("timestamp") < 60000);
    }

    @Test
    public void unreadableSavedFileIsExpandedAnew() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // A truncated JSON object, which can't be parsed.
        Files.write(new File(app.getFilesDir(), "Podcast3581_playlist.json").toPath(), "{\"id\":".getBytes(StandardCharsets.UTF_8));
        Podcast3581 screen = start();
        // The bad file was replaced by a full four-item save.
        assertEquals(4, savedFile(screen).getJSONArray("items").length());
    }

    @Test
    public void refreshShowsProgressThenRefreshedList() throws Exception {
        // Age 0 makes sure the first start loads the file, so the changed title is on screen
        // before Refresh.
        Podcast3581 screen = restartWithSavedFile("Changed title", 0);
        assertTrue(Host.waitUntil(() -> "Changed title".equals(rows(screen)[0]), 10000));
        // The decor view holds the action bar as well as the content, so Refresh and the progress
        // view can be found.
        View bar = screen.getWindow().getDecorView();
        find(bar, "Refresh").performClick();
        // Read right after the click with no idle in between, so the progress view must be up
        // before the refresh finishes.
        assertNotNull("progress view shown", findProgress(bar));
        assertTrue(Host.waitUntil(() -> titles(screen).equals(String.join("|", rows(screen))), 10000));
        assertNull("progress view hidden", findProgress(bar));
        assertNotNull(find(bar, "Refresh"));
    }

    @Test
    public void onStopSavesPlaylistAndListPositionReturns() throws Exception {
        ActivityController<Podcast3581> first = Host.launch(Podcast3581.class, new Intent(Intent.ACTION_MAIN));
        Podcast3581 screen = first.get();
        assertTrue(Host.waitUntil(() -> rows(screen).length == 4, 10000));
        ListView list = screen.getListView();
        // Selecting the last row and laying out moves the first visible position past 0.
        list.setSelection(3);
        layout(screen);
        int position = list.getFirstVisiblePosition();
        assertTrue(position > 0);
        File file = new File(screen.getFilesDir(), "Podcast3581_playlist.json");
        // The file is deleted so that its presence after onStop proves onStop wrote it.
        assertTrue(file.delete());
        first.pause().stop();
        Host.idle();
        assertTrue("saved on stop", file.exists());
        first.destroy();

        Podcast3581 again = start();
        layout(again);
        // A fresh start brings the list back to the same first visible row.
        assertEquals(position, again.getListView().getFirstVisiblePosition());
    }

    /** First start expands and saves; the saved file then gets a new first title and age. */
    private static Podcast3581 restartWithSavedFile(String firstTitle, long age) throws Exception {
        ActivityController<Podcast3581> first = Host.launch(Podcast3581.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(Host.waitUntil(() -> rows(first.get()).length == 4, 10000));
        // A full stop and destroy, followed by idle, leaves the saved file on disk.
        first.pause().stop().destroy();
        Host.idle();
        JSONObject saved = savedFile(first.get());
        saved.getJSONArray("items").getJSONObject(0).put("title", firstTitle);
        // Backdates the timestamp by age.
        saved.put("timestamp", System.currentTimeMillis() - age);
        Files.write(new File(first.get().getFilesDir(), "Podcast3581_playlist.json").toPath(),
                saved.toString().getBytes(StandardCharsets.UTF_8));
        return start();
    }

    private static Podcast3581 start() {
        Podcast3581 screen = Host.launch(Podcast3581.class, new Intent(Intent.ACTION_MAIN)).get();
        assertTrue(Host.waitUntil(() -> rows(screen).length == 4, 10000));
        return screen;
    }

    private static JSONObject savedFile(Context context) throws Exception {
        File file = new File(context.getFilesDir(), "Podcast3581_playlist.json");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static String titles(Context context) {
        return String.join("|", context.getResources().getStringArray(R.array.Podcast3581_track_titles));
    }

    /** The titles the list's rows show. */
    private static String[] rows(Podcast3581 screen) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet reads as no rows.
        String[] shown = new String[adapter == null ? 0 : adapter.getCount()];
        for (int i = 0; i < shown.length; i++) {
            // A null convert view makes the adapter build a new row each time, so nothing is
            // reused from the list.
            shown[i] = ((TextView) adapter.getView(i, null, list).findViewById(R.id.title_text)).getText().toString();
        }
        return shown;
    }

    private static void layout(Podcast3581 screen) {
        View root = screen.getWindow().getDecorView();
        // A fixed 480 by 400 size, so the list lays out its rows and can report a first visible
        // position.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 400);
    }

    private static View find(View v, String text) {
        // contentEquals compares the text whatever CharSequence type holds it; the search is depth
        // first and returns the first match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ProgressBar findProgress(View v) {
        if (v instanceof ProgressBar) {
            return (ProgressBar) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ProgressBar found = findProgress(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
