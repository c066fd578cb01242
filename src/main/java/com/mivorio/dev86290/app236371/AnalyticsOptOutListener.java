/*
 * Passes the analytics library's opt-out callback on to the app's Analytics switch, enabling
 * analytics exactly when the user has not opted out.
 */
package com.mivorio.dev86290.app236371;

final class AnalyticsOptOutListener implements com.google.analytics.tracking.android.as {

    final AnalyticsTracker owner;
    
    AnalyticsOptOutListener(AnalyticsTracker owner) {
        this.owner = owner;
    }
    
    @Override
    public void a(boolean optOut) {
        Analytics.setEnabled(owner.appContext, !optOut);
    }
    
}
