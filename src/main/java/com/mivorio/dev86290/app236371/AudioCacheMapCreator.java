package com.mivorio.dev86290.app236371;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates a new AudioCacheMap item -- used by Bundle
 * serialization process.
 * 
 */
final class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap> {

    @Override
    public AudioCacheMap createFromParcel(Parcel in) {
        // The parcel constructor must read fields in the same order AudioCacheMap writes them.
        return new AudioCacheMap(in);
    }

    @Override
    public AudioCacheMap[] newArray(int size) {
        // The new array's slots are all null.
        return new AudioCacheMap[size];
    }
    
}
