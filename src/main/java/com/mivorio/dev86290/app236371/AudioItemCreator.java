package com.mivorio.dev86290.app236371;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates new AudioItem instances: an implementation of the
 * Creator interface.
 * 
 */
final class AudioItemCreator implements Parcelable.Creator<AudioItem> {

    @Override
    public AudioItem createFromParcel(Parcel in) {
        return new AudioItem(in);
    }

    @Override
    public AudioItem[] newArray(int size) {
        return new AudioItem[size];
    }
    
}
