/*
 * Static hooks that the screens call at each lifecycle step, each forwarding to
 * AdFallbackController. attach creates a new controller on every call and loads into the given
 * layout. start and resume reset the providers, suspend and pause clear them, and stop and back
 * press release them; only attach uses its arguments.
 */
package com.mivorio.dev86290.app236371;

import android.app.Activity;
import android.view.View;

/**
 * The screens' lifecycle as the ads see it: attach hands a screen's content layout to an
 * AdFallbackController, and the other calls pass on to the controller's clear, reset and release
 * of the ad providers.
 */
final class AppSession {

    private AppSession() {
    }

    /**
     * A screen without an ad container passes null; the controller then loads nothing.
     */
    static void attach(Activity activity, View contentLayout) {
        new AdFallbackController().loadFallbackAd(contentLayout);
    }

    static void start() {
        AdFallbackController.resetAdProviders();
    }

    static void resume(Activity activity) {
        AdFallbackController.resetAdProviders();
    }

    static void suspend() {
        AdFallbackController.clearAdProviders();
    }

    static void pause() {
        AdFallbackController.clearAdProviders();
    }

    static void stop() {
        AdFallbackController.releaseAdProviders();
    }

    static void onBackPressed(Activity activity) {
        AdFallbackController.releaseAdProviders();
    }
}
