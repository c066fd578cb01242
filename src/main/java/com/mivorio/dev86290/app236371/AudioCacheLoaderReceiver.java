/*
 * Receives the loader's broadcasts for an AudioCacheService and ends that service's load. LOADED
 * installs the new map, while CANCELLED and ERROR only report. Each branch acts only when the
 * broadcast's file name equals service.loadingFileName. Every handled branch ends by clearing
 * loading and loadingFileName, so a repeated broadcast for the same file is dropped.
 * pendingFileName is shared with AudioCacheSaverReceiver, which starts the load this receiver then
 * completes.
 */
package com.mivorio.dev86290.app236371;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * The service whose load fields and map this receiver reads and changes.
     */
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app236371.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILENAME");
            // Results for any file other than the one currently loading are ignored, so stale or
            // repeated broadcasts change nothing.
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.cacheFileName = filename;
                // The whole map is replaced by the parcel from the broadcast. The old map's
                // listener does not carry over, so a new one is attached below.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app236371.extra.AUDIO_CACHE");
                // Clearing the pending name stops the saver receiver from loading this file a
                // second time.
                if (filename.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                service.cache.addListener(new AudioCacheLoaderListener(this));
                service.sendLoaded(filename);
                // Both load fields are cleared together, after the listeners have been told, which
                // marks the service free for the next load.
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev86290.app236371.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.sendCancelled(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev86290.app236371.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFileName)) {
                // An error reaches the service with no file name, unlike a loaded or cancelled
                // result.
                service.sendError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
