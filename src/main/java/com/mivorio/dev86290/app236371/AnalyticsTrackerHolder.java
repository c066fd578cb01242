/*
 * Holds the single AnalyticsTracker, created when this class first loads.
 */
package com.mivorio.dev86290.app236371;

final class AnalyticsTrackerHolder {
    public static final AnalyticsTracker INSTANCE =
        new AnalyticsTracker();
}
