/*
 * Static helper whose private constructor blocks instances from outside. Any state other than
 * MEDIA_MOUNTED, read-only included, counts as unavailable.
 */
package com.mivorio.dev86290.app236371;

import android.os.Environment;

/**
 * External storage checks.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * True when external storage is mounted for reading and writing.
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
