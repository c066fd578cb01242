/*
 * Tests the photo feed screen against RSS served by a local HTTP server. Feeds are built from item
 * and rss strings, images are blank PNGs of distinct widths so each grid cell can be told apart,
 * and waitFor moves the main looper clock while polling so delayed image deliveries arrive. The
 * tests cover the grid and photo screen, a failed load, the image queue threads ending when the
 * screen is destroyed, Refresh, and which element parse takes an item's image from.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** The photo feed: loading, the grid, opening an entry, refresh, and the feed's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RSSActivityBaseTest {

    /**
     * A black PNG of the given size; only its width is used to tell images apart.
     */
    static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The options menu as a menu key press builds it. */
    static Menu menu(Activity screen) {
        RoboMenu menu = new RoboMenu(screen);
        // Create then prepare, the order in which the options menu is built before it shows.
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Waits with the clock moving, as Volley delivers images after a short delay. */
    static boolean waitFor(BooleanSupplier condition) {
        return Host.waitUntil(() -> {
            // Each check moves the main clock 100 ms first.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        }, 10000);
    }

    private static String item(String title, String image) {
        // The spaces around the title test that titles are trimmed, since the photo screen expects
        // plain "Two".
        return "<item><title> " + title + " </title><link>http://127.0.0.1/" + title + "</link>" + image + "</item>";
    }

    private static String rss(String... items) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
                + String.join("", items) + "</channel></rss>";
    }

    private static Flickr3019 launch(String url) {
        return Host.launch(Flickr3019.class, new Intent().putExtra(RSSActivityBase.EXTRA_FEED_URL, url)).get();
    }

    /** Width of the bitmap an image view shows, 0 for none. */
    private static int photoWidth(View view) {
        Drawable photo = ((ImageView) view).getDrawable();
        // Anything but a bitmap drawable, or none, counts as width 0.
        return photo instanceof BitmapDrawable ? ((BitmapDrawable) photo).getBitmap().getWidth() : 0;
    }

    @Test
    public void feedShowsGridOfPhotosAndTapOpensPhotoScreen() throws Exception {
        HttpServer server = Host.server();
        String[] images = new String[3];
        for (int i = 0; i < 3; i++) {
            // Widths 20, 30 and 40, so each grid cell shows which image it holds.
            images[i] = Host.answer(server, "/" + i + ".png", 200, "image/png", png(20 + i * 10, 10));
        }
        String url = Host.answer(server, "/feed.rss", 200, "application/rss+xml", rss(
                item("One", "<media:content url=\"" + images[0] + "\" medium=\"image\"/>"),
                item("Two", "<media:thumbnail url=\"" + images[1] + "\"/>"),
                item("Three", "<description>&lt;p&gt;&lt;img src=\"" + images[2] + "\"&gt;&lt;/p&gt;</description>")).getBytes("UTF-8"));
        Flickr3019 screen = launch(url);
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        // The product is above 0 only once all three cells show a bitmap.
        assertTrue(waitFor(() -> grid.getChildCount() == 3
                && photoWidth(grid.getChildAt(0)) * photoWidth(grid.getChildAt(1)) * photoWidth(grid.getChildAt(2)) > 0));
        assertEquals(4, grid.getNumColumns());
        for (int i = 0; i < 3; i++) {
            assertEquals(20 + i * 10, photoWidth(grid.getChildAt(i)));
        }

        // Taps the second cell, whose image came from media:thumbnail and is 30 px wide.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), opened.getComponent().getClassName());
        RSSPhotoContentActivity photo = Host.launch(RSSPhotoContentActivity.class, opened).get();
        assertTrue(waitFor(() -> photoWidth(photo.findViewById(R.id.photo_view)) == 30));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.text_panel).getVisibility());
        assertEquals("Two", photo.getTitle().toString());
        Menu menu = menu(photo);
        assertTrue(menu.findItem(R.id.set_wallpaper).isVisible() && menu.findItem(R.id.save_photo).isVisible());

        // a long press opens the entry's page
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1/One", page.getDataString());
        // with no app for the link, a long press does nothing
        shadowOf(screen.getApplication()).checkActivities(true);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unreachableFeedLeavesEmptyGrid() throws Exception {
        HttpServer server = Host.server();
        // The port of a stopped server, where nothing listens.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.rss";
        server.stop(0);
        Flickr3019 screen = launch(url);
        assertTrue(Host.waitUntil(() -> screen.adapter != null, 10000));
        assertEquals(0, screen.adapter.getCount());
        assertEquals(0, ((GridView) screen.findViewById(R.id.gridview)).getChildCount());
        // The failure is reported as a toast.
        assertEquals(screen.getString(R.string.feed_load_failed), ShadowToast.getTextOfLatestToast());
    }

    private static Set<Thread> imageQueueThreads() {
        // Volley's network dispatcher threads, as the image queue's worker threads.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher).collect(Collectors.toSet());
    }

    @Test
    public void leavingTheFeedEndsItsImageQueue() throws Exception {
        HttpServer server = Host.server();
        String url = Host.answer(server, "/feed.rss", 200, "text/xml", rss(item("One", "")).getBytes("UTF-8"));
        // Threads already present are removed later, so only this screen's threads are checked.
        Set<Thread> before = imageQueueThreads();
        ActivityController<Flickr3019> screen = Host.launch(Flickr3019.class, new Intent().putExtra(RSSActivityBase.EXTRA_FEED_URL, url));
        assertTrue(Host.waitUntil(() -> screen.get().adapter != null, 10000));
        Set<Thread> started = imageQueueThreads();
        started.removeAll(before);
        assertFalse(started.isEmpty());

        screen.pause().stop().destroy();
        for (Thread thread : started) {
            // Each thread gets up to five seconds to end after destroy.
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void refreshLoadsTheFeedAgain() throws Exception {
        HttpServer server = Host.server();
        String url = Host.answer(server, "/feed.rss", 200, "text/xml", rss(item("One", "")).getBytes("UTF-8"));
        Flickr3019 screen = launch(url);
        assertTrue(Host.waitUntil(() -> screen.adapter != null && screen.adapter.getCount() == 1, 10000));
        // The old context must be removed before the path can be answered with the two-item feed.
        server.removeContext("/feed.rss");
        Host.answer(server, "/feed.rss", 200, "text/xml", rss(item("One", ""), item("Two", "")).getBytes("UTF-8"));
        // Builds the menu first, so clickMenuItem has a Refresh item to find.
        menu(screen);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        assertTrue(Host.waitUntil(() -> screen.adapter.getCount() == 2, 10000));
    }

    @Test
    public void imageComesFromContentThumbnailEnclosureThenDescription() throws Exception {
        String xml = rss(
                item("a", "<media:thumbnail url=\"t\"/><media:content url=\"c\" type=\"image/jpeg\"/>"),
                item("b", "<media:content url=\"v\" medium=\"video\"/><media:thumbnail url=\"t\"/>"),
                item("c", "<enclosure url=\"e\" type=\"audio/mpeg\"/><enclosure url=\"i\" type=\"image/png\"/>"),
                item("d", "<enclosure url=\"e\" type=\"audio/mpeg\"/><description>&lt;IMG alt='x' SRC='d.jpg'&gt;</description>"),
                item("e", "<description>no picture</description>"));
        Cursor rows = RSSActivityBase.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // Expected per item: media:content over media:thumbnail, a thumbnail when the content is
        // video, an image enclosure over an audio one, an img in the description with uppercase
        // tags and single quotes, and null with no image at all.
        String[] expected = {"c", "t", "i", "d.jpg", null};
        assertEquals(expected.length, rows.getCount());
        for (int i = 0; rows.moveToNext(); i++) {
            assertEquals(expected[i], rows.getString(rows.getColumnIndexOrThrow(RSSActivityBase.COLUMN_IMAGE)));
        }
    }
}
