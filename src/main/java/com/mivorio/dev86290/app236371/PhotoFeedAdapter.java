/*
 * Adds a photo to FeedAdapter's cells. The base class sets the title, then the photo view gets the
 * row's COLUMN_IMAGE url, leaving loading and caching to NetworkImageView and the shared
 * ImageLoader.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Feed adapter whose cells show the entry's photo in @id/photo, loaded through the Volley
 * ImageLoader shared by all instances.
 */
public class PhotoFeedAdapter extends FeedAdapter {

    /**
     * Static and shared by every instance, so setImageLoader should be called before any cell is
     * bound.
     */
    private static ImageLoader imageLoader;

    public PhotoFeedAdapter(Context context, Cursor cursor, int layout) {
        super(context, cursor, layout);
    }

    static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        NetworkImageView photo = (NetworkImageView) view.findViewById(R.id.photo);
        if (photo != null) {
            // a recycled cell drops the request of its previous entry
            photo.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(RSSActivityBase.COLUMN_IMAGE)), imageLoader);
        }
    }
}
