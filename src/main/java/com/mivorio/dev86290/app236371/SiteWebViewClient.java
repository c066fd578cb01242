/*
 * Routes WebView navigation. A URL goes first to UrlHelper, then by scheme: tel, mailto, geo,
 * market and vnd.youtube links are sent to other apps through intents, and if no app takes them
 * they are loaded in the WebView. Any other URL opens externally when site.useExternalBrowser is
 * set, or else loads in the WebView. Page start and finish toggle site.pageLoading and call back
 * into site, and each finished page also syncs cookies.
 */
package com.mivorio.dev86290.app236371;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SiteWebViewClient extends WebViewClient
{
    /**
     * Host that launches the intents and whose pageLoading flag and loading callbacks this client
     * drives.
     */
    final Website113756 site;

	SiteWebViewClient(Website113756 site)
	{
		this.site = site;
	}

	/**
	 * Last URL taken over by the scheme or fallback branches; starts empty, and is not written
	 * when UrlHelper.handle accepts a URL.
	 */
	String lastUrl = "";

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
        // Every request goes to the default WebViewClient handling, so no resource is replaced
        // here.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public final void onLoadResource(WebView view, String url)
    {
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning false lets the WebView load the URL itself; true means this method already
        // dealt with it.
        boolean result = false;

        // A null or empty URL skips UrlHelper and every scheme check and goes straight to the
        // fallback below.
        if(url != null && !url.equals(""))
        {
            String scheme = null;
            Uri u = Uri.parse(url);
            if (u != null)
            {
                scheme = u.getScheme();
            }

            // UrlHelper gets the first chance; if handle returns false, the URL still falls
            // through to the scheme checks.
            if (UrlHelper.canHandle(url))
            {
                if (UrlHelper.handle(site, url)) return true;
            }
			
			if (scheme != null)
			{
                if (scheme.equals("tel"))
                {
                    try
                    {
                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // placing the call.
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        site.startActivity(i);
                        lastUrl = url;
                        result = true;
                    }
                    catch (Exception exc)
                    {
                        // If starting the activity throws, for example because no app takes the
                        // intent, the URL is loaded in the WebView and still reported as handled;
                        // the mailto, geo, market and vnd.youtube branches below use the same
                        // fallback.
                        view.loadUrl(url);
                        lastUrl = url;
                        result = true;
                    }
                }
                else if (scheme.equals("mailto"))
                {
                    try
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        site.startActivity(i);
                        lastUrl = url;
                        result = true;
                    }
                    catch (Exception exc2)
                    {
                        view.loadUrl(url);
                        lastUrl = url;
                        result = true;
                    }
                }
                else if (scheme.equals("geo"))
                {
                    try
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        site.startActivity(i);
                        lastUrl = url;
                        result = true;
                    }
                    catch (Exception exc2)
                    {
                        view.loadUrl(url);
                        lastUrl = url;
                        result = true;
                    }

                }
				else if (scheme.equals("market"))
				{
					// android market
					try
					{
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						site.startActivity(i);
						lastUrl = url;
						result = true;
					}
					catch (Exception exc2)
					{
						view.loadUrl(url);
						lastUrl = url;
						result = true;
					}
				}
				else if (scheme.equals("vnd.youtube"))
				{
					// youtube app
					try
					{
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						site.startActivity(i);
						lastUrl = url;
						result = true;
					}
					catch (Exception exc2)
					{
						view.loadUrl(url);
						lastUrl = url;
						result = true;
					}
				}
            }
        }

        // Reached for http(s) and any scheme not matched above, and when UrlHelper declined the
        // URL.
        if (!result)
        {
            if(site.useExternalBrowser)
            {
                try
                {
                    // Asset URLs point into the app's own files, so they stay in the WebView
                    // instead of going to another app.
                    boolean isAsset = URLUtil.isAssetUrl(url);
                    if (!isAsset)
                    {
                        try
                        {
                            // start the url with an intent - normally, this would open the browser
                            UrlHelper.openExternally(view.getContext(), url);

                            lastUrl = url;
                            result = true;
                        }
                        catch (ActivityNotFoundException exc)
                        {
                            // No activity can open the URL, so it is shown in the WebView instead.
                            view.loadUrl(url);
							lastUrl = url;
							result = true;
                        }
                    }
                    else
                    {
                        view.loadUrl(url);
						lastUrl = url;
						result = true;
                    }
                }
                catch (Exception exc)
                {
                    // with an error, just load the page in webview
                    view.loadUrl(url);
					lastUrl = url;
					result = true;
                }
            }
            else
            {
                // the webkit asset base url is not loaded again
                if (!url.equals("file:///android_asset/webkit/"))
                {
                    // Every other URL is loaded explicitly and reported as handled; the webkit
                    // asset base URL keeps result false, so the WebView continues that load
                    // itself.
                    view.loadUrl(url);
                    lastUrl = url;
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // The flag is set before the callback so pageLoadingStarted already sees the page as
        // loading; onPageFinished clears it the same way.
        site.pageLoading = true;
        site.pageLoadingStarted();
	}

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
    }

    @Override
    public final void onPageFinished(WebView view, String url)
    {
        site.pageLoading = false;
        site.pageLoadingFinished();

        // Flushes cookies to persistent storage after each finished page.
        CookieSyncManager.getInstance().sync();
    }
}
