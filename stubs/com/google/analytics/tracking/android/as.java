// Stand-in for the Google Analytics library's opt-out listener of this name (no registry serves
// it): the one method AnalyticsOptOutListener implements.
package com.google.analytics.tracking.android;

public interface as {

    void a(boolean optOut);
}
