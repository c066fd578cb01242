/*
 * Abstract ad network: a subclass gives the id of the view it fills and loads an ad into that
 * view, and the two fields hold the driving controller and its fallback flag.
 */
package com.mivorio.dev86290.app236371;

import android.view.View;

/**
 * An ad network as the fallback controller drives it: the controller that chose it, whether it
 * runs as a fallback, the id of the container it fills, and the load into that container.
 */
abstract class AdAdapter {

    FallbackAdHandler controller;
    boolean isFallback;

    abstract int getContainerId();

    abstract void loadAd(View container);
}
