/*
 * Each test gets a fresh local HttpServer from Host, a SHOUTcast playlist address from
 * LiveStreamTest.shoutcast, and an episode address on the same server, and the server is stopped
 * afterwards. The screen shows track info as dialog id 2 and a loading dialog as id 3. trackInfo()
 * selects the menu item and waits until 2 shows and 3 is gone. The cancel test keeps the playlist
 * response blocked on a latch so the loading dialog can be cancelled while the lookup is still
 * running.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.concurrent.CountDownLatch;

/**
 * The track info dialog from a row's context menu: listener figures for the live stream, the
 * metadata for a remote file, and nothing left when the loading dialog is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoDialogTest {

    /**
     * Set again in setUp for every test, so no test sees another's server.
     */
    HttpServer server;
    String pls;
    String episode;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        pls = LiveStreamTest.shoutcast(server);
        // Swaps the playlist's /live.pls path for /ep.mp3, keeping the same host and port.
        episode = pls.replace("/live.pls", "/ep.mp3");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Picks "Track info" from a row's context menu. */
    private static void select(Podcast3581 screen, int row) {
        // The dialog title string doubles as the menu item's label, since pick() matches items by
        // their text.
        ShareTest.pick(screen, row, R.string.track_info_dialog_title);
    }

    /** Selects "Track info" on a row and waits for the info dialog (2) in place of the loading one (3). */
    private static View trackInfo(Podcast3581 screen, int row) {
        select(screen, row);
        // Waits up to 10000 ms. The null check on id 3 then requires the loading dialog to be
        // removed, not merely hidden.
        assertTrue(Host.waitUntil(() -> shadowOf(screen).getDialogById(2) != null
                && shadowOf(screen).getDialogById(2).isShowing(), 10000));
        assertNull(shadowOf(screen).getDialogById(3));
        // The scroll view holds all the text fields that text() reads.
        return shadowOf(screen).getDialogById(2).findViewById(R.id.scrollview);
    }

    private static String text(View view, int id) {
        TextView text = (TextView) view.findViewById(id);
        // Returns null for a field that is not visible. This lets tests use assertNull to tell a
        // hidden field apart from an empty one.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    @Test
    public void liveStreamShowsListenerFigures() throws Exception {
        View info = trackInfo(LiveStreamTest.launch(episode, pls), 1);
        // The expected strings are joined with the platform line separator, so the test does not
        // depend on one particular newline.
        String nl = System.getProperty("line.separator");
        // The station title, a blank line, then the current song as reported by the stream.
        assertEquals("Live Radio" + nl + nl + "Band, The & Co - Song", text(info, R.id.title_text));
        assertEquals("Status: online" + nl + "Current Listeners: 3 (2 unique)" + nl + "Peak Listeners: 10"
                + nl + "Max Listeners: 100" + nl + "Bitrate: 128", text(info, R.id.shoutcast_text));
        assertEquals("The live show.", text(info, R.id.description_text));
        // A live stream shows no artist field.
        assertNull(text(info, R.id.artist_text));
    }

    @Test
    public void remoteFileShowsItsMetadata() throws Exception {
        // Metadata is registered for the episode URL before launch, so the retriever returns these
        // values when the screen asks about that source.
        ShadowMediaMetadataRetriever.addMetadata(episode, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "The Hosts");
        ShadowMediaMetadataRetriever.addMetadata(episode, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Season 1");
        ShadowMediaMetadataRetriever.addMetadata(episode, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
        // Row 0 is the remote episode here, while row 1 is the live stream used in the other
        // tests.
        View info = trackInfo(LiveStreamTest.launch(episode, pls), 0);
        assertEquals("Episode", text(info, R.id.title_text));
        assertEquals("The Hosts", text(info, R.id.artist_text));
        assertEquals("Season 1", text(info, R.id.album_text));
        assertEquals("2013", text(info, R.id.year_text));
        // A plain file shows no listener figures.
        assertNull(text(info, R.id.shoutcast_text));
    }

    @Test
    public void cancellingTheLoadingDialogLeavesNoDialog() throws Exception {
        // The latch holds the slow handler until the test releases it, which keeps the loading
        // dialog up long enough to cancel it.
        CountDownLatch release = new CountDownLatch(1);
        // Host.answer is called only to get the full /slow.pls address. Its context is then
        // replaced by the blocking handler.
        String slow = Host.answer(server, "/slow.pls", 200, "audio/x-scpls", new byte[0]);
        server.removeContext("/slow.pls");
        server.createContext("/slow.pls", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server thread can still see the interrupt.
                Thread.currentThread().interrupt();
            }
            // The response is a one-line PLS entry pointing at the server's /stream path.
            byte[] body = ("File1=" + pls.replace("/live.pls", "/stream") + "\n").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        Podcast3581 screen = LiveStreamTest.launch(episode, slow);
        select(screen, 1);
        Dialog loading = shadowOf(screen).getDialogById(3);
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());

        // The order matters: cancel, let the main looper handle it, and only then release the
        // server so the lookup finishes after the cancel. Host.idle then lets any late result
        // arrive, which must not open dialog 2 or leave trackInfoTask set.
        loading.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        release.countDown();
        Host.idle();
        assertFalse(loading.isShowing());
        assertNull(shadowOf(screen).getDialogById(3));
        assertNull(shadowOf(screen).getDialogById(2));
        assertNull(screen.trackInfoTask);
    }
}
