/*
 * Global layout listener that holds back the grid's adapter until the first layout pass, reading
 * and writing Flickr3019's gridLaidOut and adapter fields, which the activity shares with it.
 */
package com.mivorio.dev86290.app236371;

import android.view.ViewTreeObserver;

/**
 * Waits for Flickr3019's grid to be laid out, then marks it so and applies the adapter stored
 * meanwhile.
 */
final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Flickr3019 owner;

    GridLayoutListener(Flickr3019 owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // only the first layout counts: setting the adapter lays the grid out again
        if (!owner.gridLaidOut) {
            owner.gridLaidOut = true;
            // A null adapter leaves just the flag set.
            if (owner.adapter != null) {
                owner.applyAdapter(owner.adapter);
            }
        }
    }
}
