package com.mivorio.dev86290.app236371;

/**
 * Runnable class that loads a track by its key.
 * 
 */
final class LoadTrackRunnable implements Runnable {

    final AudioService service;
    final String key;

    LoadTrackRunnable(AudioService service, String key) {
        this.service = service;
        this.key = key;
    }

    @Override
    public void run() {
        // The key is fixed at construction; loading runs on whichever thread runs this.
        service.loadTrack(key);
    }
}
