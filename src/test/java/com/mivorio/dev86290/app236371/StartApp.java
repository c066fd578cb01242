/*
 * A single Robolectric test, in native graphics mode so drawing produces real pixels. It requires
 * the shown titles to equal the Podcast3581_track_titles array and Podcast3581_playlist.json to
 * exist in the files directory.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the list screen under the host as a new user would, waits until the
 * playlist is expanded, prints the rows the list shows and writes a picture of the screen to
 * target/podcast3581.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void startShowsOneRowPerEpisode() throws Exception {
        Podcast3581 screen = Host.launch(Podcast3581.class, new Intent(Intent.ACTION_MAIN)).get();
        ListView list = screen.getListView();
        String[] titles = screen.getResources().getStringArray(R.array.Podcast3581_track_titles);
        // Waits up to 10000 ms until the adapter holds exactly one row per title in the resource
        // array.
        assertTrue("playlist expanded", Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == titles.length, 10000));

        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out at 480x800, the same size as the bitmap it is
        // drawn into below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        String[] shown = new String[list.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) {
            // Passing null as the convert view builds each row fresh, so rows off screen are read
            // too.
            View row = list.getAdapter().getView(i, null, list);
            shown[i] = ((TextView) row.findViewById(R.id.title_text)).getText().toString();
            System.out.println("row " + (i + 1) + ": " + shown[i]);
        }
        assertArrayEquals(titles, shown);
        // The file's existence shows that the expanded playlist was saved, not only held in
        // memory.
        assertTrue(new File(screen.getFilesDir(), "Podcast3581_playlist.json").exists());

        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        new File("target").mkdirs();
        // The relative path resolves against the test's working directory. The folder is created
        // just above because it may not exist yet.
        try (FileOutputStream out = new FileOutputStream("target/podcast3581.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/podcast3581.png");
    }
}
