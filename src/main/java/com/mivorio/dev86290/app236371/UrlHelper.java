/*
 * canHandle decides whether a link belongs to another app, and handle starts that app: dial for
 * tel, send-to for mailto, and view for everything else. openExternally skips the scheme check.
 */
package com.mivorio.dev86290.app236371;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a page's links to outside apps: the dialer, mail, maps, the store, YouTube, the browser.
 */
final class UrlHelper {

    private UrlHelper() {
    }

    /** True for the schemes that an outside app takes: tel, mailto, geo, market, vnd.youtube. */
    static boolean canHandle(String url) {
        String scheme = Uri.parse(url).getScheme();
        // The scheme comes from Uri.parse and is compared case-sensitively, so TEL:123 does not
        // match.
        return "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme)
                || "market".equals(scheme) || "vnd.youtube".equals(scheme);
    }

    /** Starts the app for the link; false when no app takes it. */
    static boolean handle(Context context, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Example: tel:123 opens the dialer with the number filled in rather than placing the
        // call.
        String action = "tel".equals(scheme) ? Intent.ACTION_DIAL
                : "mailto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW;
        try {
            context.startActivity(new Intent(action, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            // When no app takes the intent, the caller gets false instead of the exception.
            return false;
        }
    }

    /** Opens the link in an outside app, normally the browser; throws ActivityNotFoundException when none takes it. */
    static void openExternally(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
