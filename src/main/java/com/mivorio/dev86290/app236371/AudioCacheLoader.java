/*
 * An IntentService that reads a saved audio cache map on its worker thread and reports by
 * broadcast, which AudioCacheLoaderReceiver handles. The file is parsed with AudioCacheMap.read,
 * the counterpart of the write that AudioCacheSaver uses, so both must keep the same format.
 */
package com.mivorio.dev86290.app236371;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the audio cache map from the app's private file named by the FILENAME extra and
 * broadcasts LOADED with the map in AUDIO_CACHE, or ERROR. A file that does not exist yet loads as
 * an empty map.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILENAME");
        AudioCacheMap cache = new AudioCacheMap();
        boolean loaded = true;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
            try {
                // Closing in finally also closes the file stream under the buffer when read
                // throws.
                cache.read(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // nothing saved yet
        } catch (IOException e) {
            // Any other read failure, such as a truncated file, ends as ERROR, and no map is sent.
            loaded = false;
        }
        Intent done = new Intent("com.mivorio.dev86290.app236371.AudioCacheLoader.broadcast." + (loaded ? "LOADED" : "ERROR"));
        done.addCategory(Intent.CATEGORY_DEFAULT);
        // Every result carries the file name back, so the receiver can drop answers for a load it
        // no longer waits for.
        done.putExtra("com.mivorio.dev86290.app236371.extra.FILENAME", filename);
        if (loaded) {
            done.putExtra("com.mivorio.dev86290.app236371.extra.AUDIO_CACHE", cache);
        }
        sendBroadcast(done);
    }
}
