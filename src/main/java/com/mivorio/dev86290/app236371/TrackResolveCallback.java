/*
 * Handles loaded track info for the AudioService. Stats carrying a stream URL update the current
 * item's URI if it changed, then schedule the next track-info load, using the offline delay when
 * there is no connection. Null or empty stats, or stats without a URL, fall back to resolving the
 * track source's key.
 */
package com.mivorio.dev86290.app236371;

/**
 * Stream resolving callback for playable track items.
 */
final class TrackResolveCallback implements TrackInfoListener {

    final AudioService service;

    TrackResolveCallback(AudioService service) {
        this.service = service;
    }

    @Override
    public void onInfoLoaded(StreamStats stats) {

        // Called first, before any branch, so the load is marked finished even when resolution
        // follows.
        service.finishTrackInfoLoad();
        if (stats != null && stats != StreamStats.empty()) {
            String streamUrl = stats.getStreamUrl();
            if ((streamUrl == null) || "".equals(streamUrl)) {
                if (service.trackSource != null) {
                    service.resolveTrack(service.trackSource.getKey());
                }
            } else {

                if ((service.currentItem == null)
                        || !streamUrl.equals(service.currentItem.getUri())) {
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.url = streamUrl;
                    service.currentItem = builder.build();

                    service.updateStatusText(service.getTrackTitle());
                    service.notifyItemChanged();
                }

                long initDelay = AudioService.trackInfoDelay; 
                if (!NetworkUtils.isConnected(service)) {
                    initDelay = AudioService.trackInfoDelayOffline;
                }
                // Requests info again for the same item after initDelay, so this callback keeps
                // the info load repeating as long as URLs keep coming back.
                service.loadTrackInfo(service.currentItem.getId(), initDelay);
            }

        } else {
            if (service.trackSource != null) {
                service.resolveTrack(service.trackSource.getKey());
            }
        }
    }

}
