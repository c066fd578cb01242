package com.mivorio.dev86290.app236371;

import android.content.Context;

/**
 * A singleton tracker for application level analytics reporting. Used to track
 * user interactions and for crash reporting.
 * 
 */
public final class AnalyticsTracker {

    /**
     * Returns the instance built by AnalyticsTrackerHolder; every call returns the same object.
     */
    public static AnalyticsTracker getInstance() {
        return AnalyticsTrackerHolder.INSTANCE;
    }

    /**
     * Static, so all callers share it; initialize and the track methods do nothing while it is
     * false.
     */
    private static boolean enabled = false;
    Context appContext;
   
    /**
     * Used by {@link AnalyticsTrackerHolder} to create the single instance.
     */
    AnalyticsTracker() {
        
    }
   
    private com.google.analytics.tracking.android.ap googleAnalytics;
    private com.google.analytics.tracking.android.bn tracker;
   
    /**
     * Initialize the analytics tracker. The uncaught exception handler is only
     * installed on the first call.
     * 
     * @param context
     *            {@link Context}
     */
    public void initialize(Context context) {
        // Read before appContext is assigned below, so the handler block can run only while
        // appContext is still null, up to and including the call that first sets it.
        boolean useExceptionHandler = (appContext == null);
        if (context != null && enabled) {
            appContext = context.getApplicationContext();
            googleAnalytics = com.google.analytics.tracking.android.ap.a(context);
            tracker = googleAnalytics.a("UA-XXXXXXXX-X");
            tracker.a(true);
            tracker.b("3.2.9");
        }
        if (useExceptionHandler && (tracker != null)) {
            setListener(new AnalyticsOptOutListener(this));
            com.google.analytics.tracking.android.v.a().a(300);
            // The current default handler is read before it is replaced and is passed into the new
            // one, together with the tracker and appContext.
            Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.s(tracker,
                    com.google.analytics.tracking.android.v.a(), Thread.getDefaultUncaughtExceptionHandler(),
                    appContext));
        }

    }
    
    /**
     * Does nothing until initialize has created googleAnalytics.
     */
    public void setListener(com.google.analytics.tracking.android.as listener) {
        if (googleAnalytics != null) {
            googleAnalytics.a(listener);
        }
    }

    /**
     * Send a screen view track event for the specified path.
     * @param path - screen path.
     */
    public void trackScreen (String path) {
        if (tracker != null && enabled) {
            tracker.c(path);
        }
    }

    /**
     * Send a tracking event.
     * @param category - category
     * @param action - action
     * @param label - label
     * @param value - value
     */
    public void trackEvent (String category, String action, String label, Long value) {
        if (tracker != null && enabled) {
            // Only null is replaced by the package name; an empty label is sent unchanged.
            if (label == null) {
                label = "com.mivorio.dev86290.app236371";
            }
            tracker.a(category, action, label, value);
        }
    }
    
    /**
     * Pass the opt-out setting to the analytics instance.
     * 
     * @param optOut the value handed to the analytics instance
     */
    public void setOptOut(boolean optOut) {
        // Like setListener, this is ignored until initialize has run with enabled set.
        if (googleAnalytics != null) {
            googleAnalytics.b(optOut);
        }
    }

    /**
     * Track an empty event.
     */
    public void trackEmptyEvent() {
        // The empty label is not null, so it is not replaced by the package name.
        trackEvent("", "", "", Long.valueOf(0));
    }
 
}
