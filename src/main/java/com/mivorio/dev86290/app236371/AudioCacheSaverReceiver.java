/*
 * Receives the saver's broadcasts for an AudioCacheService and ends the save in progress. Each
 * branch acts only when the file name equals service.savingFileName: it reports the outcome,
 * clears saving and savingFileName, and then starts the load that was waiting in pendingFileName.
 * Switching files is therefore a save followed by a load, with pendingFileName linking the two;
 * AudioCacheLoaderReceiver clears the same field once that load completes.
 */
package com.mivorio.dev86290.app236371;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
    /**
     * The service whose save fields and pending load this receiver drives.
     */
    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app236371.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILENAME");
            // Only the file currently being saved is handled.
            if (filename != null && filename.equals(service.savingFileName)) {
                service.sendSaved(filename);
                // The save fields are cleared before startLoad is called, so the service is no
                // longer marked as saving when the load begins.
                service.saving = false;
                service.savingFileName = "";
                // Saved, cancelled and failed saves all end the save and then start any pending
                // load, so a failed save never blocks switching files.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.startLoad(service.pendingFileName);
                    // Cleared even when startLoad skipped the name because that file is already
                    // loading.
                    service.pendingFileName = "";
                }
            }
        } else if ("com.mivorio.dev86290.app236371.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName)) {
                // A cancelled save reports its file name, while a failed one reports none.
                service.sendCancelled(filename);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.startLoad(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if ("com.mivorio.dev86290.app236371.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName)) {
                service.sendError();
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.startLoad(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }
}
