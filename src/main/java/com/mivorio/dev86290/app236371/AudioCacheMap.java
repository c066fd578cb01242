/*
 * Keeps per-url download and playback state for the audio cache in a HashMap of CacheItem. The map
 * travels in two forms, a Parcel for intents and a DataOutputStream for the saved file; both hold
 * the entry fields in the same order but encode them differently. Getters for an unknown key
 * answer from an empty CacheItem without adding it, while every setter creates the entry first.
 * Only state changes reach the single listener; position, path and cached change silently.
 * getFileName maps a url to a file inside the folder kept in name.
 */
package com.mivorio.dev86290.app236371;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: a CacheItem per remote file url. Its name is the folder downloads go to, the
 * app's external files folder. It tells its listener when an entry's state changes. The methods
 * are synchronized because the saver writes the map on its worker thread.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();

    /** A map no service owns; a service replaces it with its own. */
    static final AudioCacheMap SHARED = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private final String name;
    /**
     * Only one listener is held; a map built from a Parcel, or newly made for reading a file,
     * starts with none.
     */
    private CacheListener listener;

    public AudioCacheMap() {
        // The path is built from the external storage root without a Context, and nothing here
        // creates the folder.
        name = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev86290.app236371/files").getAbsolutePath();
    }

    AudioCacheMap(Parcel in) {
        // Reads in exactly the order writeToParcel writes: name and count, then for each entry the
        // key, state name, position, path and cached as 0 or 1.
        name = in.readString();
        for (int i = 0, n = in.readInt(); i < n; i++) {
            String key = in.readString();
            // Java evaluates the arguments left to right, so the reads follow the written order. A
            // state name that is not a CacheItemState constant makes valueOf throw
            // IllegalArgumentException.
            items.put(key, new CacheItem(CacheItemState.valueOf(in.readString()), in.readInt(),
                    in.readString(), in.readInt() != 0));
        }
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        // The folder path is written too, so the rebuilt map keeps this map's name instead of
        // computing it again.
        out.writeString(name);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.state.name());
            out.writeInt(item.position);
            out.writeString(item.path);
            out.writeInt(item.cached ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the entries, as AudioCacheSaver stores them.
     */
    synchronized void write(DataOutputStream out) throws IOException {
        // Unlike the parcel, the file does not store the name, so a map read from a file keeps the
        // folder its own constructor computed. writeUTF throws UTFDataFormatException for a string
        // over 65535 encoded bytes, and AudioCacheSaver reports that as ERROR.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.state.name());
            out.writeInt(item.position);
            out.writeUTF(item.path);
            out.writeBoolean(item.cached);
        }
    }

    /**
     * Reads entries written by {@link #write(DataOutputStream)} into this map.
     */
    synchronized void read(DataInputStream in) throws IOException {
        // Entries are added to what the map already holds, and a key read again replaces its
        // entry; the listener is not told of any of them.
        for (int i = 0, n = in.readInt(); i < n; i++) {
            String key = in.readUTF();
            // The state name is read into a local first because the constructor call that follows
            // reads position, path and cached in that order.
            String stateName = in.readUTF();
            items.put(key, new CacheItem(CacheItemState.valueOf(stateName), in.readInt(),
                    in.readUTF(), in.readBoolean()));
        }
    }

    /**
     * The entry for key, created with no state when it is missing.
     */
    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            // The new item is stored before it is returned, so the caller's changes land in the
            // map and are written out by both write methods.
            item = CacheItem.empty();
            items.put(key, item);
        }
        return item;
    }

    private void setState(String key, CacheItem item, CacheItemState state) {
        // Setting the state an entry already has sends nothing, so repeated putItem calls with the
        // same state notify only once.
        if (item.state != state) {
            item.state = state;
            if (listener != null) {
                // The listener runs while this map's lock is held, because every caller of
                // setState is synchronized.
                listener.onItemStatusChanged(key, state);
            }
        }
    }

    @Override
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // A missing key is not added, so reading never grows the map; containsKey tells a real
        // entry from this fallback.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized boolean containsKey(String key) {
        return items.containsKey(key);
    }

    /**
     * Ready means the file is downloaded.
     */
    @Override
    public synchronized boolean isReady(String key) {
        return getItem(key).cached;
    }

    @Override
    public synchronized int getInt(String key) {
        return getItem(key).position;
    }

    @Override
    public synchronized void putInt(String key, int value) {
        entry(key).position = value;
    }

    @Override
    public synchronized CacheItemState getState(String key) {
        return getItem(key).state;
    }

    @Override
    public synchronized void putItem(String key, CacheItemState status) {
        setState(key, entry(key), status);
    }

    @Override
    public synchronized void putItemWithState(String key, int value, CacheItemState status) {
        CacheItem item = entry(key);
        item.position = value;
        setState(key, item, status);
    }

    @Override
    public synchronized String getString(String key) {
        return getItem(key).path;
    }

    @Override
    public synchronized void putString(String key, String value) {
        entry(key).path = value;
    }

    @Override
    public synchronized void putBoolean(String key, boolean value) {
        entry(key).cached = value;
    }

    @Override
    public synchronized String getPath(String key) {
        return getItem(key).path;
    }

    /**
     * The path in the cache folder for the url's file: the url's file name, prefixed with the
     * url's hash so that equal names from different urls do not collide.
     */
    @Override
    public String getFileName(String key) {
        // The name is the url's String.hashCode in hex, a dash, and the name guessFileName derives
        // from the url, for example ending in ep1.mp3. A negative hash prints as eight hex digits.
        // The method is not synchronized because it reads only the final name.
        String fileName = Integer.toHexString(key.hashCode()) + "-" + URLUtil.guessFileName(key, null, null);
        return new File(name, fileName).getPath();
    }

    @Override
    public synchronized void addListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return name;
    }
}
