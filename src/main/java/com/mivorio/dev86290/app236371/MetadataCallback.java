/*
 * Applies loaded metadata to the AudioService's current item. Non-empty metadata replaces only the
 * title, through a rebuilt AudioItem, after which the status text and item listeners are
 * refreshed.
 */
package com.mivorio.dev86290.app236371;

/**
 * Callback for metadata received from a currently playing item.
 * 
 */
final class MetadataCallback implements MetadataListener {

    final AudioService service;
    
    MetadataCallback (AudioService service) {
        this.service = service;
    }
    
    @Override
    public void onMetadataLoaded(AudioMetadata metadata) {
        if ((metadata != null) && (metadata != AudioMetadata.empty())) {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.title = metadata.getTitle();
            service.currentItem = builder.build();
            service.updateStatusText(service.getTrackTitle());
            service.notifyItemChanged();
        }
        // Runs for null or empty metadata as well, so the service is told that loading finished in
        // every case.
        service.handleMetadataLoaded();
    }
}
