/*
 * Picks a fallback ad network and starts an ad load in a container found under the given parent
 * view. loadFallbackAd asks getNextFallbackNetwork for an adapter, which first advances the shared
 * static fallbackIndex and then scans indexes up to maxFallbackIndex. If an adapter comes back, it
 * is tied to this controller, flagged as a fallback, and given the container matching its own
 * container id. Adapters are held in static fields, so every controller instance shares them along
 * with the index.
 */
package com.mivorio.dev86290.app236371;

import android.view.View;

/**
 * Picks the next ad network to fall back to and hands it the ad container.
 * 
 */
public final class AdFallbackController implements FallbackAdHandler {

    /**
     * Static, so all controller instances share one position; it starts at 0, and
     * getNextFallbackNetwork raises it on every call, whether or not an adapter is returned.
     */
    private static int fallbackIndex;
    /**
     * Inclusive upper bound for the index scan in getNextFallbackNetwork.
     */
    private static final int maxFallbackIndex;
    private static final boolean leadBoltEnabled = false;
    
    private static AdMobAdapter adMobAdapter;
    private static InterstitialAd interstitialAd;
    private static BannerAd bannerAd;
    /**
     * Created lazily in getNextFallbackNetwork and kept here, so later calls reuse the same
     * adapter instead of building a new one.
     */
    private static LeadBoltAdapter leadBoltAdapter;
    private static AdNetworkAdapter adNetworkAdapter;
    private static NativeAd nativeAd;
    private static MobFoxAdapter mobFoxAdapter;

    static {
        // With leadBoltEnabled false the first argument is 0, so max(0, 7) gives 7; with it true,
        // max(1, 7) still gives 7.
        maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 7);
    }

    /**
     * Visits each ad provider that has been created.
     */
    static void clearAdProviders() {
        if (adMobAdapter != null) {
            AdMobAdapter adapter = adMobAdapter;
        }
        if (interstitialAd != null) {
            InterstitialAd adapter = interstitialAd;
        }
        if (bannerAd != null) {
            BannerAd adapter = bannerAd;
        }
        if (leadBoltAdapter != null) {
            LeadBoltAdapter adapter = leadBoltAdapter;
        }
        if (adNetworkAdapter != null) {
            AdNetworkAdapter adapter = adNetworkAdapter;
        }
        if (nativeAd != null) {
            NativeAd adapter = nativeAd;
        }
        if (mobFoxAdapter != null) {
            MobFoxAdapter adapter = mobFoxAdapter;
        }
    }

    /**
     * Visits each ad provider that has been created.
     */
    static void resetAdProviders() {
        if (adMobAdapter != null) {
            AdMobAdapter adapter = adMobAdapter;
        }
        if (interstitialAd != null) {
            InterstitialAd adapter = interstitialAd;
        }
        if (bannerAd != null) {
            BannerAd adapter = bannerAd;
        }
        if (leadBoltAdapter != null) {
            LeadBoltAdapter adapter = leadBoltAdapter;
        }
        if (adNetworkAdapter != null) {
            AdNetworkAdapter adapter = adNetworkAdapter;
        }
        if (nativeAd != null) {
            NativeAd adapter = nativeAd;
        }
        if (mobFoxAdapter != null) {
            MobFoxAdapter adapter = mobFoxAdapter;
        }
    }

    /**
     * Visits each ad provider that has been created.
     */
    static void releaseAdProviders() {
        if (adMobAdapter != null) {
            AdMobAdapter adapter = adMobAdapter;
        }
        if (interstitialAd != null) {
            InterstitialAd adapter = interstitialAd;
        }
        if (bannerAd != null) {
            BannerAd adapter = bannerAd;
        }
        if (leadBoltAdapter != null) {
            LeadBoltAdapter adapter = leadBoltAdapter;
        }
        if (adNetworkAdapter != null) {
            AdNetworkAdapter adapter = adNetworkAdapter;
        }
        if (nativeAd != null) {
            NativeAd adapter = nativeAd;
        }
        if (mobFoxAdapter != null) {
            MobFoxAdapter adapter = mobFoxAdapter;
        }
    }

    private static int adMobLoadIndex = -1;
    private static int interstitialLoadIndex = -1;
    private static int bannerLoadIndex = -1;
    private static int leadBoltLoadIndex = 0;
    private static int adNetworkLoadIndex = -1;
    private static int nativeLoadIndex = -1;
    private static int mobFoxLoadIndex = -1;

    private static int adMobShowIndex = -1;
    private static int interstitialShowIndex = -1;
    private static int bannerShowIndex = -1;
    private static int leadBoltShowIndex = -1;
    private static int adNetworkShowIndex = -1;
    private static int nativeShowIndex = -1;
    private static int mobFoxShowIndex = -1;

    private static boolean adsLoaded = false;

    private static final boolean testAdsEnabled = false;

    /*
     * (non-Javadoc)
     * @see
     * com.mivorio.dev86290.app236371.FallbackAdHandler#loadFallbackAd(android.view.View
     * )
     */
    @Override
    public void loadFallbackAd(View parent) {
        // A null parent returns before getNextFallbackNetwork runs, so it does not use up a
        // fallback slot.
        if (parent != null) {
            // get next fallback ad from the controller.
            AdAdapter fallbackAdapter = getNextFallbackNetwork();
            if (fallbackAdapter != null) {
                // Both fields are set before loadAd, so the adapter already carries its controller
                // and fallback flag when loading starts.
                fallbackAdapter.controller = this;
                fallbackAdapter.isFallback = true;
                // The lookup uses the adapter's own container id under parent; if nothing is
                // found, no load happens, but the fallback index has already moved on.
                View adContainer = ViewUtils.findContainer(parent,
                        fallbackAdapter.getContainerId());
                if (adContainer != null) {
                    fallbackAdapter.loadAd(adContainer);
                }
            }
        }
    }

    /**
     * Computes the next fallback network to use.
     * 
     * @return the next valid AdAdapter instance to use, or null if no valid fallback
     *         instance exists.
     */
    private AdAdapter getNextFallbackNetwork() {
        // The index is advanced and stored before the scan, so a call that finds nothing still
        // moves past that slot; e.g. from 0 the scan covers 1 through 7.
        int adIndex = fallbackIndex + 1;
        fallbackIndex = adIndex;
        AdAdapter result = null;
        for (; adIndex <= maxFallbackIndex; ++adIndex) {
            if (leadBoltEnabled && (adIndex == -1)) {
                if (leadBoltAdapter == null) {
                    leadBoltAdapter = new LeadBoltAdapter();
                }
                result = leadBoltAdapter;
                break;
            }
        }
        // Null when the scan ends without a match.
        return result;
    }
}
