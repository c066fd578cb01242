/*
 * Each test starts a local HttpServer with four paths: a whole mp3, a 404, an HTML body, and a
 * slow stream that sends 20000 of its declared 100000 bytes and then waits on the release latch. A
 * test opens the episode screen on one playlist index, acts through its menus, and checks the
 * AudioCacheService state, the status text and the files in the cache folder. Most tests let
 * Host.idle carry a download to its end. The two slow-stream tests instead run the main looper by
 * hand and pass each started service intent to FileDownloader themselves, so the download stays
 * held mid-way.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Downloads and the audio cache through the episode screen, with episodes served from 127.0.0.1:
 * download, download and play, cancel, delete, HTTP and content type errors, and cache state that
 * lasts over a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counted down in tearDown as well, so the slow handler's thread is never left blocked after a
     * test that failed before releasing it.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private Playlist playlist;
    private AudioCacheService cache;

    @Before
    public void setUp() throws IOException {
        server = Host.server();
        ArrayList<AudioItem> items = new ArrayList<>();
        // Index 0 is served whole, and its 50000 bytes are what the download tests compare with
        // the file length.
        items.add(item(Host.answer(server, "/ep.mp3", 200, "audio/mpeg", new byte[50000])));
        // Indices 1 and 2 feed the error test, and their order must match its messages array.
        items.add(item(Host.answer(server, "/missing.mp3", 404, "text/plain", new byte[0])));
        items.add(item(Host.answer(server, "/page.mp3", 200, "text/html; charset=utf-8", "<html/>".getBytes())));
        // This is index 3. Because only 20000 of the declared 100000 bytes go out before the
        // latch, a download stays in flight with progress above zero and below the max for as long
        // as a test needs.
        server.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 100000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[20000]);
                out.flush();
                release.await();
                out.write(new byte[80000]);
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
        });
        // Built by hand because this path is registered directly rather than through Host.answer,
        // so its url must be composed from the server's port.
        items.add(item("http://127.0.0.1:" + server.getAddress().getPort() + "/slow.mp3"));
        playlist = new Playlist("test/episodes", "Episodes", items);
        cache = Host.service(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    private static AudioItem item(String url) {
        AudioItemBuilder builder = new AudioItemBuilder();
        // The url doubles as the item id, and the title is the last path segment, for example
        // ep.mp3.
        builder.id = url;
        builder.url = url;
        builder.title = url.substring(url.lastIndexOf('/') + 1);
        return builder.build();
    }

    private ActivityController<Podcast3581_Episode> open(int index) {
        Intent intent = new Intent(app, Podcast3581_Episode.class)
                .putExtra("PLAYLIST", playlist).putExtra("TRACK_INDEX", index);
        return Host.launch(Podcast3581_Episode.class, intent);
    }

    private static String status(Podcast3581_Episode episode) {
        return ((TextView) episode.findViewById(R.id.status_text)).getText().toString();
    }

    private static void click(Podcast3581_Episode episode, int menuItemId) {
        assertTrue(shadowOf(episode).clickMenuItem(menuItemId));
        Host.idle();
    }

    /** The options menu as the menu key shows it. */
    private static Menu optionsMenu(Podcast3581_Episode episode) {
        RoboMenu menu = new RoboMenu(episode);
        episode.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        episode.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** The context menu a long press on the buttons shows. */
    private static Menu contextMenu(Podcast3581_Episode episode) {
        RoboMenu menu = new RoboMenu(episode);
        // A dynamic proxy gives onCreateContextMenu a ContextMenu. Methods declared on ContextMenu
        // itself return the proxy, so chained header calls keep working. Every inherited Menu
        // method is forwarded to the RoboMenu, which ends up holding the added items.
        ContextMenu contextMenu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[] {ContextMenu.class},
                (proxy, method, args) -> method.getDeclaringClass() == ContextMenu.class ? proxy : method.invoke(menu, args));
        episode.onCreateContextMenu(contextMenu, episode.findViewById(R.id.buttons), null);
        return menu;
    }

    /** Runs the main looper only, while a download is held mid-way on its worker thread. */
    private static void runMainUntil(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 500 rounds of 10 ms, roughly five seconds, before the final assertion
        // fails. The sleep gives the download thread time between passes of the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void deliverStartedService() {
        // Takes the next service start the app recorded and runs it on FileDownloader by hand with
        // start id 1. The slow tests call this after each click or request that starts the
        // downloader.
        Intent started = shadowOf(app).getNextStartedService();
        Host.service(FileDownloader.class).onStartCommand(started, 0, 1);
    }

    @Test
    public void downloadShowsProgressAndEndsDownloadedInTheCacheFolder() {
        Podcast3581_Episode episode = open(0).get();
        String url = playlist.getUri(0);
        // click idles until the 50000-byte download has finished, so every check below sees the
        // end state.
        click(episode, R.id.download);

        assertEquals(CacheItemState.DOWNLOADED, cache.getState(url));
        assertTrue(cache.isReady(url));
        File file = new File(cache.getPath(url));
        // The file sits directly in the folder that getName returns, not in a subfolder.
        assertEquals(new File(cache.getName()), file.getParentFile());
        assertEquals(50000, file.length());
        ProgressBar bar = (ProgressBar) episode.findViewById(R.id.download_progress);
        // A max above zero shows the length was known. Progress equal to the max means the bar
        // filled completely.
        assertTrue(bar.getMax() > 0);
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals("Downloaded", status(episode));
        // Now the menus offer delete instead of download.
        Menu menu = optionsMenu(episode);
        assertFalse(menu.findItem(R.id.download).isVisible());
        assertTrue(menu.findItem(R.id.delete).isVisible());

        // A second request is answered from the cache.
        shadowOf(app).clearBroadcastIntents();
        // A request for a cached url still returns true, but it only broadcasts ALREADY_IN_CACHE
        // and starts no service.
        assertTrue(cache.requestDownload(url, false, false));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> intent.getAction()
                .equals("com.mivorio.dev86290.app236371.AudioCache.broadcast.ALREADY_IN_CACHE")));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void downloadAndPlayPlaysTheDownloadedFile() {
        Podcast3581_Episode episode = open(0).get();
        String url = playlist.getUri(0);
        // The cache's file name is registered with Host.media before the download, since the
        // player later opens that name.
        Host.media(cache.getFileName(url), 60000);
        Menu menu = contextMenu(episode);
        // Selecting context item 11 and then idling must leave the file on disk and AudioService
        // playing it as a local file.
        assertTrue(episode.onContextItemSelected(menu.findItem(11)));
        Host.idle();

        AudioService player = Host.service(AudioService.class);
        assertTrue(new File(cache.getPath(url)).exists());
        assertEquals(PlaybackState.Playing, player.getState());
        assertTrue(player.isPlayingLocalFile());
        assertEquals(url, player.getCurrentItem().getUri());
    }

    @Test
    public void cancelMidWayEndsCancelledWithoutAFile() throws InterruptedException {
        Podcast3581_Episode episode = open(3).get();
        String url = playlist.getUri(3);
        // No Host.idle here: the slow download has to stay in flight for the checks that follow.
        assertTrue(shadowOf(episode).clickMenuItem(R.id.download));
        deliverStartedService();
        ProgressBar bar = (ProgressBar) episode.findViewById(R.id.download_progress);
        // Waits until the first 20000 bytes have moved the bar above zero.
        runMainUntil(() -> cache.getState(url) == CacheItemState.DOWNLOADING && bar.getProgress() > 0);
        assertTrue(bar.getProgress() < bar.getMax());
        // Mid-download, the context menu also carries item 13.
        assertTrue(contextMenu(episode).findItem(13) != null);

        assertTrue(shadowOf(episode).clickMenuItem(R.id.cancel_download));
        // The cancel reaches the downloader as its own start command before the latch opens, so it
        // arrives while bytes are still pending.
        deliverStartedService();
        release.countDown();
        Host.idle();

        assertEquals(CacheItemState.CANCELLED, cache.getState(url));
        assertEquals("Cancelled", status(episode));
        assertFalse(new File(cache.getPath(url)).exists());
        // The cache folder must be empty, which also rules out a partial file left under another
        // name.
        assertEquals(0, new File(cache.getName()).list().length);
    }

    @Test
    public void cancelLeavesTheQueuedDownloadsToRun() throws InterruptedException {
        Podcast3581_Episode episode = open(3).get();
        String slow = playlist.getUri(3);
        String queued = playlist.getUri(0);
        assertTrue(shadowOf(episode).clickMenuItem(R.id.download));
        deliverStartedService();
        runMainUntil(() -> cache.getState(slow) == CacheItemState.DOWNLOADING);
        // Requested while the slow download holds the downloader, so it waits behind it until the
        // latch opens.
        assertTrue(cache.requestDownload(queued, false, false));
        deliverStartedService();

        assertTrue(shadowOf(episode).clickMenuItem(R.id.cancel_download));
        deliverStartedService();
        // Cancelling one download must not stop the service while another is still queued.
        assertFalse(shadowOf(Host.service(FileDownloader.class)).isStoppedBySelf());
        release.countDown();
        Host.idle();

        assertEquals(CacheItemState.CANCELLED, cache.getState(slow));
        assertEquals(CacheItemState.DOWNLOADED, cache.getState(queued));
        assertEquals(50000, new File(cache.getPath(queued)).length());
    }

    @Test
    public void screenWithNoTrackChosenOffersNoDownload() {
        // Index -1 means no track is chosen, so neither download nor delete may be offered.
        Podcast3581_Episode episode = open(-1).get();
        Menu menu = optionsMenu(episode);
        assertFalse(menu.findItem(R.id.download).isVisible());
        assertFalse(menu.findItem(R.id.delete).isVisible());
    }

    @Test
    public void deleteRemovesTheDownloadedFile() {
        Podcast3581_Episode episode = open(0).get();
        String url = playlist.getUri(0);
        click(episode, R.id.download);
        File file = new File(cache.getPath(url));
        assertTrue(file.exists());

        click(episode, R.id.delete);
        assertFalse(file.exists());
        assertFalse(cache.isReady(url));
        assertEquals("Deleted", status(episode));
        // Success is reported twice: in the status line and in a toast.
        assertEquals("Downloaded file deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(optionsMenu(episode).findItem(R.id.download).isVisible());
    }

    @Test
    public void failedDeleteShowsTheError() {
        Podcast3581_Episode episode = open(0).get();
        String url = playlist.getUri(0);
        click(episode, R.id.download);
        // A folder with something in it stands where the file was, so it cannot be deleted.
        File file = new File(cache.getPath(url));
        // A directory that is not empty cannot be deleted, so the cache's delete fails on this
        // path and must report it in the status.
        assertTrue(file.delete() && new File(file, "inside").mkdirs());

        click(episode, R.id.delete);
        assertTrue(file.exists());
        // A failed delete leaves the entry marked ready.
        assertTrue(cache.isReady(url));
        assertEquals("Error: Unable to delete file: '" + file.getPath() + "'", status(episode));
    }

    @Test
    public void notFoundAndHtmlAnswersEndInErrorWithTheirMessage() {
        // The messages are in playlist order: index 1 answers 404, and index 2 answers text/html
        // with a charset, which the message leaves out.
        String[] messages = {"Error: HTTP 404 Not Found", "Error: Unacceptable content type: text/html"};
        for (int i = 1; i <= 2; i++) {
            Podcast3581_Episode episode = open(i).get();
            click(episode, R.id.download);
            assertEquals(CacheItemState.ERROR, cache.getState(playlist.getUri(i)));
            assertEquals(messages[i - 1], status(episode));
            assertFalse(new File(cache.getPath(playlist.getUri(i))).exists());
        }
    }

    @Test
    public void restartKeepsDownloadedStateAndSavedPosition() {
        ActivityController<Podcast3581_Episode> first = open(0);
        String url = playlist.getUri(0);
        click(first.get(), R.id.download);
        SeekBar seekBar = (SeekBar) first.get().findViewById(R.id.seekbar);
        // A user drag to 30000 ms saves that position for the url, which the restarted screen
        // later reads back.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        first.pause().stop().destroy();
        Host.idle();

        // A new cache service, as after the process was restarted; it reads the saved file.
        cache.onDestroy();
        Host.idle();
        // The new instance is built only after the old one is destroyed and idled, so whatever it
        // saved on the way down is already in place.
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Binds made with the START action must reach the new instance; otherwise the screens
        // would keep talking to the destroyed one.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.mivorio.dev86290.app236371.AudioCache.action.START").setPackage(app.getPackageName()),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        // A fresh service knows nothing about the url until its saved state is loaded.
        assertEquals(CacheItemState.NONE, cache.getState(url));

        // Launching the list screen and then the episode screen brings the saved state back, which
        // the checks below read as DOWNLOADED, ready, and position 30000 shown as 0:30.
        Host.launch(Podcast3581.class, new Intent(Intent.ACTION_MAIN));
        Podcast3581_Episode episode = open(0).get();
        assertEquals(CacheItemState.DOWNLOADED, cache.getState(url));
        assertTrue(cache.isReady(url));
        assertEquals(30000, cache.getInt(url));
        assertEquals("Downloaded", status(episode));
        assertEquals("0:30", ((TextView) episode.findViewById(R.id.time_current)).getText().toString());
    }
}
