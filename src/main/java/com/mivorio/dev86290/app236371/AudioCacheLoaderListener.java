package com.mivorio.dev86290.app236371;

/**
 * Listener for CacheItemState status updates.
 * 
 */
final class AudioCacheLoaderListener implements CacheListener {

    final AudioCacheLoaderReceiver receiver;

    AudioCacheLoaderListener(AudioCacheLoaderReceiver receiver) {
         this.receiver = receiver;
     }

    @Override
    public void onItemStatusChanged(String remotePath, CacheItemState status) {

        // Send status updates whenever an item's status
        // changes.
        receiver.service.sendStatus(remotePath, status);
        // Handled the same way as AudioCacheServiceListener, reaching the service through the
        // receiver; a null listener is skipped.
        if (receiver.service.listener != null) {
            receiver.service.listener.onItemStatusChanged(remotePath, status);
        }
    }

}
