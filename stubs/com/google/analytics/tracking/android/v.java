// Stand-in for the Google Analytics library class of this name (no registry serves it): only the
// members AnalyticsTracker calls. The app keeps analytics disabled, so none of them runs.
package com.google.analytics.tracking.android;

public class v {

    private static final v INSTANCE = new v();

    public static v a() {
        return INSTANCE;
    }

    public void a(int dispatchPeriod) {
    }
}
