/*
 * Robolectric tests of RSSPhotoContentActivity, run in native graphics mode so bitmaps are real
 * pixels. Every test goes through open(), which serves a 64x48 PNG from a local Host server,
 * launches the screen with a title, an HTML description and the three option flags, and waits for
 * the decoded bitmap. The tests then click menu items through the activity shadow, tap the photo
 * view, or call onClick directly. They check the file written under Pictures, the bitmap handed to
 * WallpaperManager, the text panel's visibility and its closing animation. tap() idles the main
 * looper after each tap so the pending single tap reaches the activity before any assertion.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The photo screen: its menu items, the text panel, Save and Set as wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RSSPhotoContentActivityTest {

    /**
     * The options flag drives PHOTO_WALLPAPER, PHOTO_DOWNLOAD and PHOTO_TEXT together, so true
     * gives both menu items and the panel and false removes all three. The method returns only
     * once the screen's bitmap field is non-null, because the save and wallpaper checks compare
     * against the decoded image's 64x48 size.
     */
    private static RSSPhotoContentActivity open(boolean options) throws Exception {
        String image = Host.answer(Host.server(), "/photos/sunset", 200, "image/png", RSSActivityBaseTest.png(64, 48));
        // The bold tags and the img element in the description are there for
        // tapOnPhotoTogglesTextPanel, which expects them reduced to the plain text "Red sky".
        Intent intent = new Intent().putExtra(RSSActivityBase.EXTRA_TITLE, "Sunset")
                .putExtra(RSSActivityBase.EXTRA_DESCRIPTION, "<b>Red</b> sky<img src=\"x.png\">")
                .putExtra(RSSActivityBase.EXTRA_IMAGE_URL, image).putExtra("PHOTO_WALLPAPER", options)
                .putExtra("PHOTO_DOWNLOAD", options).putExtra("PHOTO_TEXT", options);
        RSSPhotoContentActivity screen = Host.launch(RSSPhotoContentActivity.class, intent).get();
        // If the image never decodes, the test fails here rather than later on a null bitmap.
        assertTrue(RSSActivityBaseTest.waitFor(() -> screen.bitmap != null));
        return screen;
    }

    @Test
    public void saveWritesThePhotoToPictures() throws Exception {
        RSSPhotoContentActivity screen = open(true);
        RSSActivityBaseTest.menu(screen);
        // clickMenuItem returns false when the item is not handled, so this also proves Save is
        // enabled when options is true.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.save_photo));
        // the address has no extension, so the file is a JPEG
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sunset.jpg");
        // Decoding the saved bytes, rather than only checking that the file exists, shows that a
        // valid image was written.
        byte[] saved = Files.readAllBytes(file.toPath());
        // 64 is the width given to png(64, 48), so the saved image keeps the source size.
        assertEquals(64, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
    }

    @Test
    public void setAsWallpaperHandsTheBitmapToWallpaperManager() throws Exception {
        RSSPhotoContentActivity screen = open(true);
        RSSActivityBaseTest.menu(screen);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.set_wallpaper));
        WallpaperManager wallpapers = WallpaperManager.getInstance(screen);
        // 48 is the height of the served PNG. FLAG_SYSTEM reads the home-screen wallpaper slot the
        // activity is expected to set.
        assertEquals(48, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());
    }

    @Test
    public void tapOnPhotoTogglesTextPanel() throws Exception {
        RSSPhotoContentActivity screen = open(true);
        View panel = screen.findViewById(R.id.text_panel);
        assertEquals("Red sky", ((android.widget.TextView) screen.findViewById(R.id.entry_description)).getText().toString());
        View photo = screen.findViewById(R.id.photo_view);
        // The panel starts visible, so the first tap hides it and the second shows it again.
        tap(photo);
        assertEquals(View.GONE, panel.getVisibility());
        tap(photo);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // closing slides the panel down and fades it out
        screen.onClick(photo);
        Animation closing = panel.getAnimation();
        Transformation end = new Transformation();
        // Starting at time 0 and sampling at the animation's duration gives its final frame
        // without advancing any clock. An alpha near 0 there means the panel ends fully
        // transparent.
        closing.setStartTime(0);
        closing.getTransformation(closing.getDuration(), end);
        assertEquals(0f, end.getAlpha(), 0.01f);
    }

    @Test
    public void optionsOffHideMenuItemsAndPanel() throws Exception {
        RSSPhotoContentActivity screen = open(false);
        Menu menu = RSSActivityBaseTest.menu(screen);
        // Both items must be hidden. If either one is visible, the or-expression is true and the
        // assertion fails.
        assertFalse(menu.findItem(R.id.set_wallpaper).isVisible() || menu.findItem(R.id.save_photo).isVisible());
        tap(screen.findViewById(R.id.photo_view));
        // With PHOTO_TEXT false the panel stays gone even after a tap that would otherwise toggle
        // it.
        assertEquals(View.GONE, screen.findViewById(R.id.text_panel).getVisibility());
    }

    /**
     * Sends a down and an up 50 ms apart at the same point (100, 100), as a single finger tap.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // the tap counts once no second tap can follow
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
