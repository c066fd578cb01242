/*
 * Wraps AudioService.runPlaybackTask in a Runnable so the service's playback step can be posted or
 * scheduled.
 */
package com.mivorio.dev86290.app236371;

/**
 * Runnable representing a playback task.
 * 
 */
final class ServicePlaybackTask implements Runnable {

    final AudioService service;
    
    ServicePlaybackTask (AudioService service) {
        this.service = service;
    }
    
    @Override
    public void run() {
        service.runPlaybackTask();
    }

}
