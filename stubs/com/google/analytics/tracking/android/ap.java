// Stand-in for the Google Analytics library class of this name (no registry serves it): only the
// members AnalyticsTracker calls. The app keeps analytics disabled, so none of them runs.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap {

    public static ap a(Context context) {
        return new ap();
    }

    public bn a(String trackingId) {
        return new bn();
    }

    public void a(as listener) {
    }

    public void b(boolean optOut) {
    }
}
