/*
 * Packages one AudioService.loadTrackInfo call as a Runnable so the load can be handed to a
 * thread, handler or executor; every run repeats the same call.
 */
package com.mivorio.dev86290.app236371;

/**
 * Runnable class that loads the track info of the live stream with this key.
 * 
 */
final class LoadTrackInfoRunnable implements Runnable {

    final AudioService service;
    final String key;

    LoadTrackInfoRunnable(AudioService service, String key) {
        this.service = service;
        this.key = key;
    }

    @Override
    public void run() {
        // The key is fixed at construction; loading runs on whichever thread runs this.
        service.loadTrackInfo(key);
    }
}
