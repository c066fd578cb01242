/*
 * Static, non-instantiable helper; its one lookup passes straight to View.findViewById on the
 * given parent's subtree.
 */
package com.mivorio.dev86290.app236371;

import android.view.View;

/**
 * View lookups.
 */
final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The view with the given id under parent (parent itself included), or null.
     */
    static View findContainer(View parent, int containerId) {
        return parent.findViewById(containerId);
    }
}
