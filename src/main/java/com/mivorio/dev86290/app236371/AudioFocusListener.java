package com.mivorio.dev86290.app236371;

/**
 * Callbacks to manage focus management events.
 * 
 */
public interface AudioFocusListener {

    /**
     * Callback invoked when focus is gained.
     */
    public void onFocusGained();

    /**
     * Callback invoked when focus is lost.
     * 
     * @param shouldDuck - {@code true} if the loss allows ducking (reduced volume).
     */
    public void onFocusLost(boolean shouldDuck);
}
