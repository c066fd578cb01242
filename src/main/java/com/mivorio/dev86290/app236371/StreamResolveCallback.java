/*
 * Handles the result of resolving a stream for the AudioService's current item. A usable URL
 * replaces the item's URI. A missing one tries the fallback URL instead, counts a failed attempt
 * and switches to the retry delay. Afterwards it either schedules another resolveTrack with the
 * chosen delay or stops once the attempt count reaches the online or offline retry limit.
 */
package com.mivorio.dev86290.app236371;

/**
 * Callback to resolve strings into streamable URLs.
 * 
 */
final class StreamResolveCallback implements StreamResolveListener {

    final AudioService service;

    StreamResolveCallback(AudioService service) {
        this.service = service;
    }

    @Override
    public void onStreamResolved(String streamableUrl, String fallbackUrl) {
        boolean connected = NetworkUtils.isConnected(service);
        long nextPlayDelayMillis = connected ? 
                AudioService.resolveDelay : AudioService.resolveDelayOffline;
        
        // Wait at least 10 seconds.
        if (nextPlayDelayMillis < 10000) {
            // This floor only holds on success, because the failure branch overwrites the delay
            // with the retry value, which can be below 10000 ms.
            nextPlayDelayMillis = 10000;
        }

        // A null, empty or "unspecified" URL, in any letter case, counts as no stream.
        if ((streamableUrl == null) || "".equals(streamableUrl)
                || "unspecified".equalsIgnoreCase(streamableUrl)) {

            if (fallbackUrl != null
                    && !"".equals(fallbackUrl)
                    && !"unspecified".equalsIgnoreCase(fallbackUrl)) {
                // Check whether the fallback url is
                // different from the current item
                // stream url.
                if ((service.currentItem == null)
                        || !fallbackUrl.equals(service.currentItem.getUri())) {
                    // The item is rebuilt and listeners notified only when the fallback URL
                    // differs from the current URI.
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.url = fallbackUrl;
                    service.currentItem = builder.build();

                    service.updateStatusText(service.getTrackTitle());
                    service.notifyItemChanged();
                }
            }

            // increase attempts after streaming failure.
            service.resolveAttempts++;
            if (connected) {
                nextPlayDelayMillis = AudioService.retryDelay;
            } else {
                nextPlayDelayMillis = AudioService.retryDelayOffline;
            }
            // Add a 60 second limit to the maximum retry time.
            if (nextPlayDelayMillis > 60000) {
                // E.g. a retry delay of 90000 ms is cut to 60000.
                nextPlayDelayMillis = 60000;
            }

        } else {
            if ((service.currentItem == null)
                    || !streamableUrl.equals(service.currentItem.getUri())) {

                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.url = streamableUrl;
                service.currentItem = builder.build();
                service.updateStatusText(service.getTrackTitle());
                service.notifyItemChanged();

            }

            service.handleStreamResolved();
        }

        // Called on both branches, before any rescheduling.
        service.finishStreamResolve();

        int maxAllowedRetries = connected ? AudioService.maxRetries
                : AudioService.maxRetriesOffline;

        // Success also reschedules while attempts stay below the limit; e.g. with a limit of 3 and
        // attempts starting at 0, the third failure raises attempts to 3 and no further resolve is
        // scheduled.
        if (service.currentItem != null && service.resolveAttempts < maxAllowedRetries) {
            service.resolveTrack(service.currentItem.getId(),
                    nextPlayDelayMillis);
        }
        service.handleStreamResolveFinished();
    }

}
