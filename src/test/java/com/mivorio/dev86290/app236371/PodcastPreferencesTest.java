/*
 * Runs one episode with the playback mode set to DOWNLOAD and then to STREAM against a local
 * server, checking whether the first track lands in the audio cache and whether AudioService
 * streams the second. choose sets the mode through the real preference screen, and the episode
 * screen is restarted before the second play.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.preference.ListPreference;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Picks the playback mode on the preference screen. */
    @SuppressWarnings("deprecation")
    private static void choose(String mode) {
        // The preference screen is built, given the value and finished each time.
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ((ListPreference) screen.findPreference("playback_mode")).setValue(mode);
        screen.finish();
    }

    @Test
    public void downloadFirstQueuesADownloadAndStreamStreams() throws Exception {
        // Downloads need external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = Host.server();
        String first = Host.answer(server, "/first.mp3", 200, "audio/mpeg", new byte[2048]);
        String second = Host.answer(server, "/second.mp3", 200, "audio/mpeg", new byte[2048]);
        // The cache path the first URL maps to, which shows when the download finished.
        File firstFile = new File(new AudioCacheMap().getFileName(first));
        // Registered for both URLs and the cached file, so either the stream or the downloaded
        // copy can be played.
        for (String source : new String[] {first, second, firstFile.getPath()}) {
            Host.media(source, 60000);
        }
        Playlist playlist = new Playlist("Podcast3581/test", "Test", Arrays.asList(
                PlaylistExpander.makeItem(first, "First", "", MediaSourceType.URI),
                PlaylistExpander.makeItem(second, "Second", "", MediaSourceType.URI)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Podcast3581_Episode.class)
                .putExtra("PLAYLIST", playlist).putExtra("TRACK_INDEX", 0);

        choose("DOWNLOAD");
        ActivityController<Podcast3581_Episode> episode = Host.launch(Podcast3581_Episode.class, intent);
        episode.get().findViewById(R.id.play).performClick();
        assertTrue("downloaded first", Host.waitUntil(firstFile::exists, 10000));
        AudioService audio = Host.service(AudioService.class);
        assertFalse(audio.isStreaming());

        choose("STREAM");
        // The episode screen goes through stop and restart before the second play.
        episode.pause().stop().restart().start().resume();
        Host.idle();
        episode.newIntent(new Intent(intent).putExtra("TRACK_INDEX", 1));
        episode.get().findViewById(R.id.play).performClick();
        assertTrue("streams", Host.waitUntil(audio::isStreaming, 10000));
        // In STREAM mode the second track never gets a cache file.
        assertFalse(new File(new AudioCacheMap().getFileName(second)).exists());
    }
}
