/*
 * Reports the result of deleting a cached audio file back to its AudioCacheService: on success it
 * updates the cache entry for the key and sends a deleted notice, and on failure it sends an error
 * message naming the path.
 */
package com.mivorio.dev86290.app236371;

/**
 * Handle file deletion events. Updates cache, as needed.
 * 
 */
final class AudioCacheDeleteCallback implements DeleteListener {

    final AudioCacheService service;
    final String key;
    final String path;
    
    AudioCacheDeleteCallback (AudioCacheService service, String key, String path) {
        this.key = key;
        this.path = path;
        this.service = service;
    }
    @Override
    public void onDeleteResult(boolean successful) {
        // notify interested parties
        if (successful) {
            // The cache is updated before sendDeleted, so anything notified of the deletion
            // already sees the entry set to false and READY.
            service.cache.putBoolean(key, false);
            service.cache.putItem(key, CacheItemState.READY);
            service.sendDeleted(key, path);
        } else {
            service.sendErrorMessage(
                    key,
                    "Unable to delete file: '" + path + "'");
        }
    }
}
