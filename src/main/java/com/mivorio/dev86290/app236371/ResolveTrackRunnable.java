/*
 * Wraps AudioService.resolveTrack for one key in a Runnable so the call can be posted or
 * scheduled; it does nothing else.
 */
package com.mivorio.dev86290.app236371;

/**
 * Runnable that handles track resolution asynchronously.
 * 
 */
final class ResolveTrackRunnable implements Runnable {

    final AudioService service;
    final String key;
    
    ResolveTrackRunnable (AudioService service, String key) {
        this.service = service;
        this.key = key;
    }

    @Override
    public void run() {
        service.resolveTrack(key);
    }
    
}
