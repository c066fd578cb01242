/*
 * Runs live-stream playback against a local HTTP server that serves a .pls playlist, the stream
 * and the 7.html page. launch writes a saved playlist file for the list screen and waits for its
 * two rows; playLive then picks the context menu entry and returns the cached AudioService, whose
 * state, title and attempt count the tests poll. The retry test steps the paused main looper by
 * AudioService.retryDelay per attempt, and the resolver test calls StreamResolver directly.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.DataOutputStream;
import java.time.Duration;

/**
 * Live streams: the .pls is resolved to its stream, which plays with the song title from the
 * server's 7.html page; an unreachable stream is retried and given up.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {

    /**
     * A 7.html body; the test expects the song title with &amp; turned into &.
     */
    static final String SEVEN = "<html><head></head><body>3,1,10,100,2,128,Band, The &amp; Co - Song</body></html>";

    /**
     * A new server per test, stopped in tearDown.
     */
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Serves a .pls naming this server's /stream, and the 7.html page; returns the .pls URL. */
    static String shoutcast(HttpServer server) {
        // 16 zero bytes are enough, since playback only needs the source registered through
        // Host.media.
        String stream = Host.answer(server, "/stream", 200, "audio/mpeg", new byte[16]);
        Host.answer(server, "/7.html", 200, "text/html", SEVEN.getBytes());
        // The .pls has one entry whose File1 is this server's /stream.
        return Host.answer(server, "/live.pls", 200, "audio/x-scpls",
                ("[playlist]\nNumberOfEntries=1\nFile1=" + stream + "\nTitle1=Live\n").getBytes());
    }

    /** Launches the list screen over a saved playlist: a remote episode, then the live stream. */
    static Podcast3581 launch(String episodeUrl, String liveUrl) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PlaylistFile file = new PlaylistFile();
        // The file is saved under the name the list screen reads at start, written through
        // PlaylistFile itself.
        file.id = "Podcast3581/podcast_playlist_236371_86290_3581";
        file.title = "Podcast";
        file.items.add(PlaylistExpander.makeItem(episodeUrl, "Episode", "An episode.", MediaSourceType.URI));
        file.items.add(PlaylistExpander.makeItem(liveUrl, "Live Radio", "The live show.", MediaSourceType.LIVE_STREAM));
        // Mode 0 is private to the app.
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput("Podcast3581_playlist.json", 0))) {
            file.write(out);
        }
        Podcast3581 screen = Host.launch(Podcast3581.class, new Intent(Intent.ACTION_MAIN)).get();
        // Both rows must be shown before the tests pick the live one.
        assertTrue(Host.waitUntil(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 2, 10000));
        return screen;
    }

    /** The live row's context menu item "Stream". */
    private static AudioService playLive(Podcast3581 list) {
        // Item id 1 in group 14 is what the screen's context item handler receives.
        RoboMenuItem stream = new RoboMenuItem(1);
        stream.setGroupId(14);
        list.onContextItemSelected(stream);
        // Host keeps one instance per service class, so this is the service the screen's start
        // intent reached.
        return Host.service(AudioService.class);
    }

    @Test
    public void liveStreamIsResolvedAndPlaysWithTheSongTitle() throws Exception {
        String pls = shoutcast(server);
        // The address the .pls names, which the service should end up playing.
        String stream = pls.replace("/live.pls", "/stream");
        Host.media(stream, 1000);
        // The episode URL is never served; only the live row is played.
        AudioService service = playLive(launch(pls.replace("/live.pls", "/ep.mp3"), pls));
        assertTrue(Host.waitUntil(() -> service.getState() == PlaybackState.Playing
                && service.getNowPlayingText().equals("Band, The & Co - Song"), 10000));
        assertEquals(stream, service.getCurrentItem().getUri());
    }

    @Test
    public void unreachableStreamIsRetriedThenGivenUp() throws Exception {
        // The .pls URL is taken before the server stops, so every fetch of it fails.
        String pls = Host.answer(server, "/live.pls", 200, "audio/x-scpls", new byte[0]);
        server.stop(0);
        AudioService service = playLive(launch(pls.replace("/live.pls", "/ep.mp3"), pls));
        assertTrue(Host.waitUntil(() -> service.resolveAttempts == 1, 10000));
        // Each later attempt needs the main looper clock moved by retryDelay; with a maxRetries of
        // N, the loop makes N - 1 steps and expects one more attempt after each.
        for (int attempt = 2; attempt <= AudioService.maxRetries; attempt++) {
            assertEquals(PlaybackState.Preparing, service.getState());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioService.retryDelay));
            final int expected = attempt;
            assertTrue(Host.waitUntil(() -> service.resolveAttempts == expected, 10000));
        }
        assertEquals(PlaybackState.Stopped, service.getState());
        // Ten more minutes with no further attempt shows that no retry is still queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Host.idle();
        assertEquals(AudioService.maxRetries, service.resolveAttempts);
    }

    @Test
    public void resolverTakesFirstEntryAndPassesStreamsThrough() {
        // Comment lines and a blank line come before the first entry, which is relative and
        // resolves against the list's own URL; the second entry is never used.
        String m3u = Host.answer(server, "/list.m3u", 200, "audio/x-mpegurl",
                "#EXTM3U\n#EXTINF:-1,Live\n\nstream?id=1\nhttp://other/\n".getBytes());
        assertEquals(m3u.replace("list.m3u", "stream?id=1"), StreamResolver.resolve(m3u));
        String mp3 = Host.answer(server, "/a.mp3", 200, "audio/mpeg", new byte[4]);
        // A URL that is not a playlist is returned unchanged.
        assertEquals(mp3, StreamResolver.resolve(mp3));
        String empty = Host.answer(server, "/empty.pls", 200, "text/plain", "[playlist]\nNumberOfEntries=0\n".getBytes());
        // A playlist with no entries and a path the server doesn't answer both give null.
        assertNull(StreamResolver.resolve(empty));
        assertNull(StreamResolver.resolve(mp3.replace("a.mp3", "missing.pls")));
    }
}
