/*
 * Forwards screen events to the single AnalyticsTracker instance: init hands it a context, a
 * starting screen becomes a screen view, a stop becomes an empty event, and setEnabled turns
 * reporting on or off. Only init uses its context argument; the other methods take one and ignore
 * it.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;

/**
 * Static front over AnalyticsTracker for the screens: events, and a screen view when a screen
 * starts. The tracker sends nothing while it is disabled.
 */
final class Analytics {

    private Analytics() {
    }

    static void init(Context context) {
        AnalyticsTracker.getInstance().initialize(context);
    }

    static void trackEvent(String category, String action, String label) {
        AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
    }

    static void onActivityStart(Context context, String screen) {
        AnalyticsTracker.getInstance().trackScreen(screen);
    }

    static void onActivityStop(Context context) {
        AnalyticsTracker.getInstance().trackEmptyEvent();
    }

    /**
     * Reporting on or off: enabled is the opposite of the opt-out handed to the tracker.
     */
    static void setEnabled(Context context, boolean enabled) {
        AnalyticsTracker.getInstance().setOptOut(!enabled);
    }
}
