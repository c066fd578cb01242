/*
 * Loads an RSS feed off the main thread with FeedLoadTask and parses its item elements into a
 * MatrixCursor laid out by COLUMNS. The cursor goes to the subclass through createAdapter and
 * applyAdapter. The screen holds one cursor at a time and closes the old one once the new adapter
 * is applied. A load starts on create and on the refresh item, and starting one cancels any load
 * still running, so only the latest result reaches onFeedLoaded. openEntry passes an entry's
 * fields as extras to the detail screen, and handleEntryLongClick opens its link in another app.
 */
package com.mivorio.dev86290.app236371;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen showing the entries of an RSS feed. It loads the feed off the main thread, hands the
 * entries to the subclass as a cursor (one row per item) and opens an entry in the subclass's
 * detail screen.
 */
public abstract class RSSActivityBase extends SherlockActivity {

    /** Intent extra: the feed's address, in place of getFeedUrl(). */
    public static final String EXTRA_FEED_URL = "com.mivorio.dev86290.app236371.extra.FEED_URL";
    /** Intent extras of the detail screen: the opened entry. */
    public static final String EXTRA_TITLE = "ENTRY_TITLE";
    public static final String EXTRA_LINK = "ENTRY_LINK";
    public static final String EXTRA_DESCRIPTION = "ENTRY_DESCRIPTION";
    public static final String EXTRA_DATE = "ENTRY_DATE";
    public static final String EXTRA_IMAGE_URL = "ENTRY_IMAGE_URL";

    /** The cursor's columns. */
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_LINK = "link";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_IMAGE = "image";
    /**
     * The _id column holds the row number, counted from 0. The indexes 1 to 5 used with the cursor
     * follow this order.
     */
    static final String[] COLUMNS = {"_id", COLUMN_TITLE, COLUMN_LINK, COLUMN_DESCRIPTION, COLUMN_DATE, COLUMN_IMAGE};

    /**
     * In milliseconds; used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Takes a quoted src from an img tag in any letter case. Example: <IMG alt=x src='a.jpg'>
     * gives a.jpg.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);

    /**
     * The cursor behind the current adapter; it is closed when replaced and in onDestroy.
     */
    private Cursor cursor;
    private FeedLoadTask loadTask;

    /** What an opened entry shows. */
    protected abstract ViewMode getViewMode();

    /** A load starts. */
    protected abstract void onDataPending();

    /** A load has ended, with or without entries. */
    protected abstract void onDataCleared();

    /** The screen that openEntry starts. */
    protected abstract Class getDetailActivityClass();

    /** The list of entries, or null when the screen shows them otherwise. */
    protected abstract ListView getListView();

    protected abstract String getTitleText();

    protected abstract boolean isGridEnabled();

    protected abstract boolean isHeaderShown();

    /** Makes the adapter over the loaded entries. */
    protected abstract FeedAdapter createAdapter(Cursor cursor);

    /** Shows the entries of the adapter. */
    protected abstract void applyAdapter(FeedAdapter adapter);

    /**
     * The feed address used when the intent carries no EXTRA_FEED_URL.
     */
    protected abstract String getFeedUrl();

    protected abstract int getEntryLayout();

    /** Adds the detail screen's display options to its intent. */
    protected abstract void addDisplayExtras(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the title and theme and starting the first load all happen here, so the abstract
        // methods they use are called from within this onCreate.
        setTitle(getTitleText());
        ActionBarHelper.refreshTheme(getSupportActionBar(), ActionBarHelper.getThemeId(this));
        loadFeed();
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so no cursor arrives after the current
        // one has been closed.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            loadFeed();
            return true;
        }
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // the About dialog of the navigation items
        return id == ActionBarHelper.DIALOG_ID_ABOUT ? DialogHelper.create(this) : super.onCreateDialog(id);
    }

    /** Loads the feed again; a load still running is dropped. */
    protected void loadFeed() {
        if (loadTask != null) {
            // Cancelling stops the older task's onPostExecute from overwriting this load's result.
            loadTask.cancel(true);
        }
        // The intent's address, when present, takes precedence over getFeedUrl.
        String url = getIntent().getStringExtra(EXTRA_FEED_URL);
        onDataPending();
        loadTask = new FeedLoadTask(this);
        loadTask.execute(url != null ? url : getFeedUrl());
    }

    /** The feed's entries, or null when the feed could not be read. */
    void onFeedLoaded(Cursor entries) {
        // Cleared first, so that onDestroy and loadFeed do not cancel a task that has already
        // finished.
        loadTask = null;
        if (entries == null) {
            Toast.makeText(this, R.string.feed_load_failed, Toast.LENGTH_LONG).show();
            // An empty cursor still replaces the old entries, so a failed refresh shows an empty
            // list rather than stale rows.
            entries = new MatrixCursor(COLUMNS);
        }
        // The new adapter is applied before the old cursor is closed, so the view is never bound
        // to a closed cursor.
        Cursor old = cursor;
        cursor = entries;
        applyAdapter(createAdapter(entries));
        if (old != null) {
            old.close();
        }
        onDataCleared();
    }

    /** Opens the entry at the position in the detail screen. */
    protected void openEntry(int position) {
        // Other view modes, a missing cursor or an out-of-range position open nothing.
        if (getViewMode() != ViewMode.SHOW_RSS_CONTENT || cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        Intent intent = new Intent(this, getDetailActivityClass());
        intent.putExtra(EXTRA_TITLE, cursor.getString(1));
        intent.putExtra(EXTRA_LINK, cursor.getString(2));
        intent.putExtra(EXTRA_DESCRIPTION, cursor.getString(3));
        intent.putExtra(EXTRA_DATE, cursor.getString(4));
        intent.putExtra(EXTRA_IMAGE_URL, cursor.getString(5));
        addDisplayExtras(intent);
        startActivity(intent);
    }

    /** Opens the entry's page (its link) in the browser, when an app takes it. */
    protected void handleEntryLongClick(int position) {
        // An entry without a link ignores the long press.
        if (cursor != null && cursor.moveToPosition(position) && cursor.getString(2) != null) {
            try {
                UrlHelper.openExternally(this, cursor.getString(2));
            } catch (ActivityNotFoundException e) {
                // no app takes the link: the press does nothing
            }
        }
    }

    /** Reads the feed at the address; null when it can't be reached or parsed. */
    static Cursor load(String address) {
        HttpURLConnection connection = null;
        try {
            // Runs on the task's background thread. A MalformedURLException is an IOException, so
            // it also yields null.
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // The inner finally closes in, and the connection is disconnected whether parsing
            // succeeds or fails.
            InputStream in = connection.getInputStream();
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } catch (XmlPullParserException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * One row per item: title, link, description, date, and the image from media:content,
     * media:thumbnail, an image enclosure or the first img of the description, in that order.
     */
    static MatrixCursor parse(InputStream in) throws XmlPullParserException, IOException {
        // Only elements between an item's start and end tags are read. Feed-level elements such as
        // the channel title come before any item or after row is reset, so row is null and they
        // are skipped. Only the first media:content, media:thumbnail and image enclosure of an
        // item are kept; later ones are ignored.
        MatrixCursor entries = new MatrixCursor(COLUMNS);
        XmlPullParser parser = Xml.newPullParser();
        // names are matched with their prefix, as feeds write them (media:content)
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        String[] row = null;
        String content = null;
        String thumbnail = null;
        String enclosure = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("item".equals(name)) {
                    row = new String[COLUMNS.length];
                    content = null;
                    thumbnail = null;
                    enclosure = null;
                } else if (row == null) {
                    continue;
                } else if ("title".equals(name)) {
                    // nextText reads text-only content and moves to the end tag. An element with
                    // child tags throws XmlPullParserException, and the whole load then yields
                    // null.
                    row[1] = parser.nextText().trim();
                } else if ("link".equals(name)) {
                    row[2] = parser.nextText().trim();
                } else if ("description".equals(name)) {
                    row[3] = parser.nextText().trim();
                } else if ("pubDate".equals(name) || "dc:date".equals(name)) {
                    row[4] = parser.nextText().trim();
                } else if ("media:content".equals(name) && content == null && isImage(parser)) {
                    content = parser.getAttributeValue(null, "url");
                } else if ("media:thumbnail".equals(name) && thumbnail == null) {
                    thumbnail = parser.getAttributeValue(null, "url");
                } else if ("enclosure".equals(name) && enclosure == null && isImage(parser)) {
                    enclosure = parser.getAttributeValue(null, "url");
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(name) && row != null) {
                // Example: an item with a media:thumbnail and an image/jpeg enclosure gets the
                // thumbnail's URL. An item with neither uses the first img in its description, or
                // null if there is none.
                row[5] = content != null ? content : thumbnail != null ? thumbnail
                        : enclosure != null ? enclosure : firstImage(row[3]);
                // The _id is the count before this row is added, so rows are numbered 0, 1, 2 in
                // feed order.
                entries.addRow(new Object[] {entries.getCount(), row[1], row[2], row[3], row[4], row[5]});
                // Reset so that elements between items are skipped until the next item starts.
                row = null;
            }
        }
        return entries;
    }

    /** An element's medium or type, where given, says image. */
    private static boolean isImage(XmlPullParser parser) {
        String medium = parser.getAttributeValue(null, "medium");
        String type = parser.getAttributeValue(null, "type");
        // A missing attribute counts as image. Example: type audio/mpeg fails, while a
        // media:content with neither attribute passes.
        return (medium == null || "image".equals(medium)) && (type == null || type.startsWith("image/"));
    }

    private static String firstImage(String html) {
        // An item without a description has no fallback image.
        if (html == null) {
            return null;
        }
        Matcher matcher = IMG_SRC.matcher(html);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Loads the feed in the background and hands the entries to the screen. */
    private static final class FeedLoadTask extends AsyncTask<String, Void, Cursor> {

        private final RSSActivityBase owner;

        FeedLoadTask(RSSActivityBase owner) {
            this.owner = owner;
        }

        @Override
        protected Cursor doInBackground(String... urls) {
            // Runs off the main thread; only the first address is loaded.
            return load(urls[0]);
        }

        @Override
        protected void onPostExecute(Cursor entries) {
            // Runs on the main thread, and only when the task was not cancelled.
            owner.onFeedLoaded(entries);
        }
    }
}
