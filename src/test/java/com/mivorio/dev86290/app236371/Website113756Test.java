/*
 * Before each test a local server serves a small page at /index.html. The screen is launched with
 * that address as EXTRA_URL, and its WebView and client are taken through the Robolectric shadow;
 * the server is stopped afterwards. Tests call the client's callbacks and shouldOverrideUrlLoading
 * directly, then read the last loaded URL or the next started activity. checkActivities(true)
 * makes starting an activity fail when nothing can handle the intent, which is how the tests reach
 * the fall-back to loading in the WebView. site.useExternalBrowser switches web links from the
 * WebView to a browser intent.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The website screen under the host: its start page from 127.0.0.1, the progress while a page
 * loads, and where SiteWebViewClient sends special and web links.
 */
@RunWith(RobolectricTestRunner.class)
public class Website113756Test {
    private HttpServer server;
    private String page;
    private Website113756 site;
    private WebView webView;
    private WebViewClient client;
    private Application app;

    @Before
    public void start() throws Exception {
        server = Host.server();
        // page holds the full served URL, including the server's host and port.
        page = Host.answer(server, "/index.html", 200, "text/html", "<html><body>Hello</body></html>".getBytes("UTF-8"));
        app = RuntimeEnvironment.getApplication();
        site = Host.launch(Website113756.class, new Intent(app, Website113756.class)
                .putExtra(Website113756.EXTRA_URL, page)).get();
        webView = (WebView) site.findViewById(R.id.webview);
        // This is the client the activity installed on its WebView, not a new one.
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void loadsItsPageFrom127() {
        // The start page must be the last URL loaded right after launch.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertTrue(client instanceof SiteWebViewClient);
    }

    @Test
    public void progressShowsFromPageStartedToPageFinished() {
        // The action bar's indeterminate progress.
        ProgressBar progress = (ProgressBar) site.getWindow().getDecorView()
                .findViewById(site.getResources().getIdentifier("progress_circular", "id", "android"));
        // The spinner is hidden before any page-start callback.
        assertFalse(progress.isShown());
        client.onPageStarted(webView, page, null);
        // Idling runs any work the callback posted to the main looper before the flag and the
        // spinner are checked.
        Host.idle();
        assertTrue(site.pageLoading);
        assertTrue(progress.isShown());
        client.onPageFinished(webView, page);
        Host.idle();
        assertFalse(site.pageLoading);
        assertFalse(progress.isShown());
    }

    @Test
    public void specialLinksStartTheirApps() {
        // Each pair is a link and the action its intent must carry: tel dials, mailto uses SENDTO,
        // and geo, market and vnd.youtube links use VIEW.
        String[][] cases = {
                {"tel:5551234", Intent.ACTION_DIAL}, {"mailto:a@example.com", Intent.ACTION_SENDTO},
                {"geo:0,0?q=Berlin", Intent.ACTION_VIEW}, {"market://details?id=x.y", Intent.ACTION_VIEW},
                {"vnd.youtube:abc123", Intent.ACTION_VIEW}};
        for (String[] c : cases) {
            assertTrue(client.shouldOverrideUrlLoading(webView, c[0]));
            // getNextStartedActivity removes the intent it returns, so each loop pass reads only
            // the intent its own link started.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(c[1], started.getAction());
            // The link must be passed on unchanged as the intent data.
            assertEquals(c[0], started.getDataString());
        }
        // Handing links to other apps leaves the WebView on the start page.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void specialLinkWithNoAppLoadsInTheWebView() {
        // With activity checks on, no activity resolves, so starting one fails as it would on a
        // device without the matching app.
        shadowOf(app).checkActivities(true);
        for (String url : new String[] {"tel:5551234", "mailto:a@example.com", "geo:0,0", "market://details?id=x.y", "vnd.youtube:abc"}) {
            // The client still reports the link as handled, and loads it itself.
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void webLinksGoToTheBrowserOnlyWithUseExternalBrowser() {
        // A link on the same server, with /other in place of /index.
        String link = page.replace("index", "other");
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        // With useExternalBrowser false, a web link stays in the WebView and starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        site.useExternalBrowser = true;
        String next = page.replace("index", "next");
        assertTrue(client.shouldOverrideUrlLoading(webView, next));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(next, browser.getDataString());
        // The WebView keeps the previous link because this one went to the browser.
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());

        // No browser: the WebView loads it.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, next));
        // With no browser available, the same link falls back to the WebView.
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
    }
}
