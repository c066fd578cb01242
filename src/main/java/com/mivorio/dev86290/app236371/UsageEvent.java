/*
 * Plain mutable holder with two package-visible fields and no methods, so callers set and read
 * them directly.
 */
package com.mivorio.dev86290.app236371;

import android.content.ComponentName;

/**
 * One use of an app's component, with the weight it adds to the app's score.
 */
final class UsageEvent {

    ComponentName component;
    float weight;
}
