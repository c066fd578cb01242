/*
 * Values: full focus, focus lost with ducking allowed, and focus lost without ducking.
 */
package com.mivorio.dev86290.app236371;

/**
 * Audio focus held by the player.
 */
public enum FocusState {
    Focused, NoFocusCanDuck, NoFocusNoDuck
}
