/*
 * Updates AudioCacheService's cache from FileDownloader broadcasts and passes the results on
 * through the service. The url's entry becomes DOWNLOADING, DOWNLOADED, CANCELLED or ERROR, and
 * every action but cancel then calls one of the service's send methods. The receiver reads and
 * writes the service's cache field directly, so the two share that object. Each branch checks
 * FROM_URI before touching the cache.
 */
package com.mivorio.dev86290.app236371;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The service whose cache is updated and whose send methods report the outcome.
     */
    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A null action matches none of these constant-first comparisons.
        if ("com.mivorio.dev86290.app236371.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            // Only urls with a cache entry are handled. service.cache is never null here, because
            // onDestroy unregisters this receiver before nulling cache.
            if (url != null && url.length() > 0 && service.cache.containsKey(url)) {
                // TO_PATH is not checked and is passed on as it came, possibly null.
                String path = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.TO_PATH");
                service.cache.putItem(url, CacheItemState.DOWNLOADING);
                service.sendDownloading(url, path);
            }
        }

        // DOWNLOADING and DOWNLOADED are different actions, so at most one of these two branches
        // runs for an intent.
        if ("com.mivorio.dev86290.app236371.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            if (url != null && url.length() > 0 && service.cache.containsKey(url)) {
                String path = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.TO_PATH");
                // The flag is set true on download. deleteCachedFile sets it back to false when
                // the file is found missing.
                service.cache.putBoolean(url, true);
                service.cache.putItem(url, CacheItemState.DOWNLOADED);
                // Without the AUTOPLAY extra the download is reported with autoplay false.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app236371.extra.AUTOPLAY", false);
                service.sendDownloaded(url, path, autoplay);
            }
        } else if ("com.mivorio.dev86290.app236371.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            if (url != null && url.length() > 0 && service.cache.containsKey(url)) {
                // A cancel only updates the state, and nothing is broadcast to clients.
                service.cache.putItem(url, CacheItemState.CANCELLED);
            }
        } else if ("com.mivorio.dev86290.app236371.FileDownloader.broadcast.ERROR".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            if (url != null && url.length() > 0 && service.cache.containsKey(url)) {
                // ERROR is stored whether or not the broadcast carried a message.
                service.cache.putItem(url, CacheItemState.ERROR);
                String error = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.ERROR_MESSAGE");
                // The error message is sent with the url, as the episode screen reads them.
                if (error != null && error.length() > 0) {
                    service.sendErrorMessage(url, error);
                } else {
                    // Without a message, sendError is called and the url is not passed on.
                    service.sendError();
                }
            }
        }
    }
}
