package com.mivorio.dev86290.app236371;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Wrapper class to load an Icon for a given ImageView. Checks the ImageView tag
 * to ensure the view is up to date with the current DrawableLoadListener callback.
 * 
 */
public final class DrawableTagSetter implements DrawableLoadListener {

    /**
     * Soft, so a pending load does not stop the view from being collected under memory pressure.
     */
    private final SoftReference imageViewRef;
    private final int expectedTag;

    public DrawableTagSetter(ImageView view, int expectedTag) {
        imageViewRef = new SoftReference(view);
        this.expectedTag = expectedTag;
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        ImageView iconView = (ImageView) imageViewRef.get();
        if (iconView != null) {
            Object tag = iconView.getTag();
            if ((tag != null) && (tag instanceof Integer)) {
                Integer tagId = (Integer) tag;
                // The tag must still equal expectedTag; if the view was rebound to another icon,
                // this result is dropped.
                if (tagId.intValue() == expectedTag) {
                    // Clearing the tag turns any later delivery for the same tag into a no-op.
                    iconView.setTag(null);
                    iconView.setImageDrawable(drawable);
                }
            }
        }
    }

}
