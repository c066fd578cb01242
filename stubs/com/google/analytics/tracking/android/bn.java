// Stand-in for the Google Analytics library's tracker class of this name (no registry serves it):
// only the members AnalyticsTracker calls. The app keeps analytics disabled, so none of them runs.
package com.google.analytics.tracking.android;

public class bn {

    public void a(boolean anonymizeIp) {
    }

    public void b(String appVersion) {
    }

    public void c(String screen) {
    }

    public void a(String category, String action, String label, Long value) {
    }
}
