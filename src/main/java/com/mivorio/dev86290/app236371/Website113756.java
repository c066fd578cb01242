/*
 * Activity that opens one web page in a WebView and reflects page loading in the action bar.
 * onCreate requests the indeterminate progress feature, inflates the layout, sets up the action
 * bar, prepares cookie syncing, then loads EXTRA_URL if the intent carries it, else the start_url
 * string. SiteWebViewClient is given this activity. pageLoadingStarted and pageLoadingFinished
 * switch the spinner, and the finished hook also reapplies the action bar setup from onCreate. The
 * options menu and item handling are delegated to ActionBarHelper.
 */
package com.mivorio.dev86290.app236371;

import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

/**
 * Website screen: a WebView showing the start page, with the action bar's indeterminate
 * progress shown while a page loads.
 */
public class Website113756 extends SherlockActivity {

    /** Optional start page that replaces the string resource. */
    public static final String EXTRA_URL = "com.mivorio.dev86290.app236371.extra.URL";

    /** When true, SiteWebViewClient sends web links to an outside browser. */
    boolean useExternalBrowser = false;
    /** True from onPageStarted to onPageFinished. */
    boolean pageLoading = false;
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws. The
        // spinner is then hidden until a load begins.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.website_website113756);
        setSupportProgressBarIndeterminateVisibility(false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The same two helper calls run again in pageLoadingFinished, so a change here belongs
            // there too.
            ActionBarHelper.setDisplayHomeAsUp(actionBar, false);
            ActionBarHelper.applyTheme(actionBar, ActionBarHelper.getThemeId(this));
        }
        // SiteWebViewClient syncs cookies after every page.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new SiteWebViewClient(this));
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing extra falls back to the string resource. An empty string is not null and is
        // loaded as given.
        webView.loadUrl(url != null ? url : getString(R.string.Website113756_start_url));
    }

    void pageLoadingStarted() {
        setSupportProgressBarIndeterminateVisibility(true);
    }

    void pageLoadingFinished() {
        setSupportProgressBarIndeterminateVisibility(false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayHomeAsUp(actionBar, false);
            ActionBarHelper.applyTheme(actionBar, ActionBarHelper.getThemeId(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper gets first claim on the item; the default handling runs only when it returns
        // false.
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
}
