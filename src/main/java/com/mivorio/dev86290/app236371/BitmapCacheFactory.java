/*
 * Keeps one process-wide bitmap cache that Volley's ImageLoader checks before fetching an image
 * and fills after decoding one, keyed by the url string ImageLoader passes; storage and eviction
 * are left to Picasso's LruCache, whose limit counts bytes.
 */
package com.mivorio.dev86290.app236371;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.LruCache;

/**
 * The app's one in-memory bitmap cache for Volley's ImageLoader, an LRU cache of an eighth of the
 * heap.
 */
final class BitmapCacheFactory implements ImageLoader.ImageCache {

    private static BitmapCacheFactory cache;

    private final LruCache lruCache = new LruCache((int) (Runtime.getRuntime().maxMemory() / 8));

    private BitmapCacheFactory() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    static synchronized ImageLoader.ImageCache getCache() {
        if (cache == null) {
            cache = new BitmapCacheFactory();
        }
        return cache;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return lruCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        lruCache.set(url, bitmap);
    }
}
