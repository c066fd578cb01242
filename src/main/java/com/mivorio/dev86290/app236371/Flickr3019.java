/*
 * Shows a photo RSS feed as a four-column grid whose entries load their images through a Volley
 * ImageLoader. The class fills in the hooks of RSSActivityBase: feed URL, title, entry layout and
 * RSSPhotoContentActivity as the detail screen, and it builds a PhotoFeedAdapter from each Cursor
 * it is given. A tap opens the entry and a long press goes to handleEntryLongClick, both by
 * position. The Volley request queue is created with the first adapter and stopped in onDestroy.
 */
package com.mivorio.dev86290.app236371;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr3019 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * Passed to setNumColumns in onCreate.
	 */
	private final int columnCount = 4;
	/**
	 * These three flags reach the detail screen through addDisplayExtras.
	 */
	private final boolean allowWallpaper = true;
	private final boolean allowDownload = true;
	private final boolean allowText = true;

	private GridView gridView = null;
	/**
	 * Gates applyAdapter: while false the adapter is only kept in the field and is not set on the
	 * grid.
	 */
	boolean gridLaidOut = false;
	private boolean ready = true;
	private boolean showHeader = false;
    FeedAdapter adapter = null;
	private boolean textLayout = false;
	private int currentPage = 0;
	private int selectedIndex = 0;

	int scrollPosition = 0;
    int visibleCount = 0;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        // Layout, click listeners and the layout listener are in place before super.onCreate runs;
        // if the layout has no gridview the grid stays null and each later use checks for that.
        setContentView(R.layout.photo_feed_grid);			

		gridLaidOut = false;
		gridView = (GridView)findViewById(R.id.gridview);
 		 
 		if(gridView != null)
 		{
	        gridView.setOnItemClickListener(this);
	        gridView.setOnItemLongClickListener(this);
	        gridView.setNumColumns(columnCount);
	        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
 		}
		
		super.onCreate(savedInstanceState);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		openEntry(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		handleEntryLongClick(position);
		// Returning true consumes the long press, so no click is delivered for it.
		return true;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The image loader's queue runs threads of its own; they end with the screen.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		  super.onSaveInstanceState(savedInstanceState);
	}
	
    /**
     * Both stay null until the first createAdapter call and are then reused for every later
     * adapter.
     */
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

	@Override
	protected final ViewMode getViewMode() {
		return ViewMode.SHOW_RSS_CONTENT;
	}

	@Override
	protected final void onDataPending() {
	}

	@Override
	protected final void onDataCleared() {
	}

	@Override
	protected final Class getDetailActivityClass() {
		return RSSPhotoContentActivity.class;
	}

	@Override
	protected final ListView getListView() {
		// this view doesnt use a ListView
		return null;
	}

	@Override
	protected final String getTitleText() {
		return "RSS Photo Feed";
	}

	@Override
	protected final boolean isGridEnabled() {
		return true;
	}

	@Override
	protected final boolean isHeaderShown() {
		return showHeader;
	}

	@Override
	protected final FeedAdapter createAdapter(Cursor cursor) {
		
        if (imageLoader == null) {
        	requestQueue = Volley.newRequestQueue(this);
            imageLoader = new ImageLoader(requestQueue,
            		BitmapCacheFactory.getCache());
        }

		PhotoFeedAdapter adapter = new PhotoFeedAdapter(this, cursor, getEntryLayout());
		// setImageLoader is called on the class, so the loader is shared by all PhotoFeedAdapter
		// instances rather than set on this one.
		PhotoFeedAdapter.setImageLoader(imageLoader);
		
		return adapter;
	}

	@Override
	protected final void applyAdapter(FeedAdapter adapter) {
		this.adapter = adapter;		
		if(gridView != null && gridLaidOut)
			gridView.setAdapter(this.adapter);
	}
	
	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Flickr3019_rss_feed_url);
	}

	@Override
	protected final int getEntryLayout() {
		// textLayout is false as initialised, which picks the image entry layout.
		return textLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
	}

	@Override
	protected final void addDisplayExtras(Intent intent) {
		// A null intent is ignored; otherwise the keys PHOTO_WALLPAPER, PHOTO_DOWNLOAD and
		// PHOTO_TEXT carry the three allow flags, all true as declared.
		if (intent != null) {
			intent.putExtra("PHOTO_WALLPAPER",
					allowWallpaper);
			intent.putExtra("PHOTO_DOWNLOAD",
					allowDownload);
			intent.putExtra("PHOTO_TEXT",
					allowText);
		}
	}
}
