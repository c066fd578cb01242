/*
 * Holds one candidate app and its score so that a list of them can be sorted.
 */
package com.mivorio.dev86290.app236371;

import android.content.pm.ResolveInfo;

/**
 * An app being ranked: its resolved activity and its score; higher scores sort first.
 */
final class RankedApp implements Comparable {

    ResolveInfo resolveInfo;
    float score;

    @Override
    public int compareTo(Object other) {
        // The arguments are reversed to sort in descending order: scores 0.9 and 0.2 put 0.9
        // first.
        return Float.compare(((RankedApp) other).score, score);
    }
}
