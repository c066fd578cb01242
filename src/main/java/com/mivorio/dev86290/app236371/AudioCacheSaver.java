/*
 * An IntentService that writes the AudioCacheMap from the intent to a private app file on its
 * worker thread with AudioCacheMap.write, then reports by broadcast. AudioCacheSaverReceiver
 * handles the result and matches it by file name to the save in progress. The loader reads the
 * same file back with AudioCacheMap.read.
 */
package com.mivorio.dev86290.app236371;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache map of the AUDIO_CACHE extra to the app's private file named by the
 * FILENAME extra, then broadcasts SAVED, or CANCELLED when there is no map, or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILENAME");
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app236371.extra.AUDIO_CACHE");
        String result = "SAVED";
        // With no map in the extra nothing is written, and the file stays as it was.
        if (cache == null) {
            result = "CANCELLED";
        } else {
            try {
                // MODE_PRIVATE replaces any earlier content of the file.
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
                try {
                    cache.write(out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                result = "ERROR";
            }
        }
        Intent done = new Intent("com.mivorio.dev86290.app236371.AudioCacheSaver.broadcast." + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        // Every result carries the file name back, so the receiver acts only on the save it is
        // waiting for.
        done.putExtra("com.mivorio.dev86290.app236371.extra.FILENAME", filename);
        sendBroadcast(done);
    }
}
