/*
 * Tests SetRingtoneService by starting it the way the list screen does, with a playlist item for a
 * remote URL, an empty folder and a ringtone type, then reading the first broadcast it sends. When
 * download() has already written bytes to the cache path AudioCacheMap gives for that URL, the
 * service is expected to copy them into MediaStore under Ringtones and make the copy the default
 * ringtone. Without that cached file, it is expected to broadcast an error and leave the default
 * untouched.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * The same URL names both the episode in the service intent and the cache file written by
     * download(), which is how the service finds the downloaded audio.
     */
    private static final String URL = "http://127.0.0.1/episodes/ring.mp3";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the service for a remote episode as the list screen does; returns the broadcast. */
    private String setAs(int type) {
        app.startService(new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, PlaylistExpander.makeItem(URL, "Ring", "", MediaSourceType.URI))
                .putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, "")
                .putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, type));
        // Only the first broadcast's action is returned, so any later broadcasts from the service
        // are ignored.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Fails the test if nothing has been broadcast within 5000 ms.
        assertTrue(Host.waitUntil(() -> !sent.isEmpty(), 5000));
        return sent.get(0).getAction();
    }

    private static void download(byte[] audio) throws Exception {
        File file = new File(new AudioCacheMap().getFileName(URL));
        // The cache folder need not exist in a fresh test environment, so its parents are created
        // first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(audio);
        }
    }

    private String folderOf(Uri uri) {
        // Asks only for RELATIVE_PATH and reads the first row, so the URI is expected to name
        // exactly one media item.
        try (Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void downloadedEpisodeBecomesTheDefaultRingtone() throws Exception {
        // Three bytes are enough because the test compares the stored content byte for byte and
        // never decodes it as audio.
        byte[] audio = {1, 2, 3};
        download(audio);
        assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, setAs(RingtoneManager.TYPE_RINGTONE));
        Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (InputStream in = app.getContentResolver().openInputStream(set)) {
            assertArrayEquals(audio, in.readAllBytes());
        }
        // startsWith allows RELATIVE_PATH to carry a trailing separator or a subfolder below
        // Ringtones.
        assertTrue(folderOf(set).startsWith(Environment.DIRECTORY_RINGTONES));
    }

    @Test
    public void episodeWithNoFileBroadcastsError() {
        assertEquals(SetRingtoneService.BROADCAST_ERROR, setAs(RingtoneManager.TYPE_RINGTONE));
        // A null default shows that the failed attempt did not change the ringtone setting.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
