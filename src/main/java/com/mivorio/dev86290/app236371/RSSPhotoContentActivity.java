/*
 * Shows one feed photo and lets the user set it as wallpaper or save it. onCreate reads the
 * opener's extras, fills the text panel and starts one Volley image load. onResponse keeps the
 * loaded bitmap, which both menu actions need, and onDestroy cancels the load and stops the queue.
 * Until a bitmap arrives, the menu actions only show a not-loaded message.
 */
package com.mivorio.dev86290.app236371;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One feed photo, zoomable, with the entry's title and description in a panel that a tap on the
 * photo opens and closes. The menu sets the photo as wallpaper or saves it to the pictures folder;
 * the opener's extras say which of these the screen offers.
 */
public class RSSPhotoContentActivity extends SherlockActivity implements ImageLoader.ImageListener, View.OnClickListener {

    /**
     * Boolean extras, all false when absent: wallpaper and download each show one menu item, and
     * text lets taps open the panel and makes it start open.
     */
    public static final String EXTRA_WALLPAPER = "PHOTO_WALLPAPER";
    public static final String EXTRA_DOWNLOAD = "PHOTO_DOWNLOAD";
    public static final String EXTRA_TEXT = "PHOTO_TEXT";

    private ImageViewTouch photoView;
    private SlidingPanel textPanel;
    /**
     * Mirrors the panel's state; change it only through setPanelOpen so that the field and the
     * view agree.
     */
    private boolean panelOpen;
    private boolean showText;
    private RequestQueue queue;
    /**
     * The pending image load; null when the intent had no image address, in which case queue is
     * null too.
     */
    private ImageLoader.ImageContainer request;
    /**
     * Null until onResponse receives a real bitmap; the menu actions test it before use.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_photo_content);
        String title = getIntent().getStringExtra(RSSActivityBase.EXTRA_TITLE);
        String description = getIntent().getStringExtra(RSSActivityBase.EXTRA_DESCRIPTION);
        if (title != null) {
            setTitle(title);
        }
        photoView = (ImageViewTouch) findViewById(R.id.photo_view);
        photoView.setOnClickListener(this);
        textPanel = (SlidingPanel) findViewById(R.id.text_panel);
        ((TextView) findViewById(R.id.entry_title)).setText(title);
        if (description != null) {
            // the photo itself is on screen, so the description's images are left out
            ((TextView) findViewById(R.id.entry_description)).setText(Html.fromHtml(description.replaceAll("(?i)<img[^>]*>", "")));
        }
        showText = getIntent().getBooleanExtra(EXTRA_TEXT, false);
        // No animation here, since the screen is only being built: the panel starts open when text
        // is enabled and closed otherwise.
        setPanelOpen(showText, false);

        String imageUrl = getIntent().getStringExtra(RSSActivityBase.EXTRA_IMAGE_URL);
        // With no image address there is no queue or request, so bitmap stays null and both menu
        // actions report that the photo is not loaded.
        if (imageUrl != null) {
            queue = Volley.newRequestQueue(this);
            request = new ImageLoader(queue, BitmapCacheFactory.getCache()).get(imageUrl, this);
        }
    }

    @Override
    protected void onDestroy() {
        // request and queue are set together, so a non-null request means the queue exists;
        // cancelling keeps onResponse from reaching the views of a destroyed screen.
        if (request != null) {
            request.cancelRequest();
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
        // When the image is not cached yet, Volley's ImageLoader first calls back at once with a
        // null bitmap; that call is skipped, and the later call shows the photo.
        if (container.getBitmap() != null) {
            bitmap = container.getBitmap();
            photoView.setDisplayedImage(new DisplayedImage(bitmap), true);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(this, R.string.photo_load_failed, Toast.LENGTH_LONG).show();
    }

    /** A tap on the photo opens or closes the text panel. */
    @Override
    public void onClick(View v) {
        // With text disabled the panel stays closed, as onCreate left it, and taps are ignored.
        if (showText) {
            setPanelOpen(!panelOpen, true);
        }
    }

    private void setPanelOpen(boolean open, boolean animate) {
        panelOpen = open;
        textPanel.setOpen(open, animate);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.rss_photo_content_menu, menu);
        menu.findItem(R.id.set_wallpaper).setVisible(getIntent().getBooleanExtra(EXTRA_WALLPAPER, false));
        menu.findItem(R.id.save_photo).setVisible(getIntent().getBooleanExtra(EXTRA_DOWNLOAD, false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.set_wallpaper || id == R.id.save_photo) {
            if (bitmap == null) {
                Toast.makeText(this, R.string.photo_not_loaded, Toast.LENGTH_SHORT).show();
            } else if (id == R.id.set_wallpaper) {
                setWallpaper();
            } else {
                savePhoto();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setWallpaper() {
        try {
            WallpaperManager.getInstance(this).setBitmap(bitmap);
            Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.wallpaper_failed, Toast.LENGTH_LONG).show();
        }
    }

    /** Writes the photo to the pictures folder under the name of its address. */
    private void savePhoto() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The image address is never null here, since bitmap is only set after a load that needed
        // the address.
        File file = new File(folder, fileName(getIntent().getStringExtra(RSSActivityBase.EXTRA_IMAGE_URL)));
        try {
            // If the folder cannot be made, the FileOutputStream constructor throws
            // FileNotFoundException, which is an IOException, and the failure message is shown.
            folder.mkdirs();
            // A photo saved earlier under the same name is overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                // PNG names get PNG data; every other name gets JPEG at quality 90, a setting that
                // PNG ignores.
                bitmap.compress(file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            // Registers the new file with the media store so that gallery apps list it.
            MediaScannerConnection.scanFile(this, new String[] {file.getPath()}, null, null);
            Toast.makeText(this, getString(R.string.photo_saved, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.photo_save_failed, Toast.LENGTH_LONG).show();
        }
    }

    /** The last part of the address, as a JPEG name when it has no extension. */
    static String fileName(String url) {
        // Example: an address ending in /photos/cat gives cat.jpg, one ending in /photos/cat.png
        // keeps cat.png, and one with no path segment gives photo.jpg.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            name = "photo";
        }
        return name.indexOf('.') < 0 ? name + ".jpg" : name;
    }
}
