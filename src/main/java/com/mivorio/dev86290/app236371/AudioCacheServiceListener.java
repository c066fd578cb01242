package com.mivorio.dev86290.app236371;

/**
 *
 * Listener to intercept CacheItemState status updates.
 */
final class AudioCacheServiceListener implements CacheListener {

    final AudioCacheService service;

    AudioCacheServiceListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onItemStatusChanged(String remotePath, CacheItemState status) {
        // Send status updates whenever an item's status
        // changes.
        service.sendStatus(remotePath, status);
        // sendStatus runs first; the service's listener is read on every change and skipped when
        // null.
        if (service.listener != null) {
            service.listener.onItemStatusChanged(remotePath, status);
        }
    }

}
