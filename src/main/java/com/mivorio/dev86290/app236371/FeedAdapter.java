/*
 * Binds feed rows to list cells: the base adapter inflates the given layout and positions the
 * cursor, then bindView copies that row's title column into the cell.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * Adapter over the feed's entries (the cursor of RSSActivityBase): one cell of the given layout
 * per entry, with the entry's title in @id/title_text where the layout has it.
 */
public class FeedAdapter extends ResourceCursorAdapter {

    public FeedAdapter(Context context, Cursor cursor, int layout) {
        // Flags 0 turns off automatic requery and the content observer, so the adapter does not
        // watch the cursor for changes itself.
        super(context, layout, cursor, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.title_text);
        if (title != null) {
            // getColumnIndexOrThrow throws if the cursor lacks COLUMN_TITLE; a layout without
            // title_text is left untouched.
            title.setText(cursor.getString(cursor.getColumnIndexOrThrow(RSSActivityBase.COLUMN_TITLE)));
        }
    }
}
