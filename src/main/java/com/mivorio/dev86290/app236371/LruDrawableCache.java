/*
 * Keeps drawables in a Picasso LruCache as bitmaps, keyed by the decimal string of the int key;
 * drawables that are not bitmaps are first drawn into a new bitmap. Reads wrap the stored bitmap
 * in a new BitmapDrawable, which needs the resources of the weakly held Context. Because of this,
 * getDrawable can return null even when containsDrawable reports true.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * An implementation that provides caching and retrieval of drawables,
 * using a Picasso LruCache instance to manage the in-memory drawables.
 * 
 */
public final class LruDrawableCache implements DrawableCache {

    private final LruCache lruCache;
    private WeakReference contextRef = null;
    
    public LruDrawableCache(Context context) {
        lruCache = new LruCache(context);
        contextRef = new WeakReference(context);
    }
    
    @Override
    public Drawable getDrawable(int key) {
        Drawable result = null;
        // Key 42 is looked up as "42"; putDrawable and containsDrawable convert keys the same way.
        Bitmap storedBitmap = lruCache.get(Integer.toString(key));
        Context context = null;
        Resources resources = null;
        if (contextRef != null) {
            context = (Context) contextRef.get(); 
        }
        if (context != null) {
            resources = context.getResources();
        }
        // Each call builds a new BitmapDrawable, so callers get separate drawable objects backed
        // by the same cached bitmap.
        if ((storedBitmap != null) && (resources != null)) {
            result = new BitmapDrawable(resources, storedBitmap);
        }
        return result;
    }

    @Override
    public void putDrawable(int key, Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            
        } else {
            
            // Draw the drawable into a bitmap; a missing intrinsic width or
            // height is replaced by 1.
            int bitmapWidth = drawable.getIntrinsicWidth();
            // A drawable with no intrinsic size, such as a ColorDrawable reporting -1, becomes a
            // 1x1 bitmap.
            if (bitmapWidth <= 0) {
                bitmapWidth = 1;
            }
            int bitmapHeight = drawable.getIntrinsicHeight();
            if (bitmapHeight <= 0) {
                bitmapHeight = 1;
            }
            
            bitmap = Bitmap.createBitmap(
                    bitmapWidth,
                    bitmapHeight,
                    Bitmap.Config.ARGB_8888);
            
            Canvas canvas = new Canvas(bitmap);
            
            // The bounds match the bitmap, so the drawable fills all of it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if (bitmap != null) {
            lruCache.set(Integer.toString(key), bitmap);
        }

    }

    @Override
    public boolean containsDrawable(int key) {
        boolean result = false;
        // Presence depends only on the stored bitmap, whether or not a Context is still available.
        Bitmap storedBitmap = lruCache.get(Integer.toString(key));
        if (storedBitmap != null) {
            result = true;
        }
        return result;
    }


}
