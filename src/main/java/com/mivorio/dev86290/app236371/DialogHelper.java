/*
 * Builds and refreshes the About dialog; create and prepare both take its message from aboutText,
 * which formats the about_text string with the app name and the installed version name.
 */
package com.mivorio.dev86290.app236371;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The About dialog (dialog id 0 of the screens): the app's name and version, and OK.
 */
final class DialogHelper {

    private DialogHelper() {
    }

    static Dialog create(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.about)
                .setMessage(aboutText(activity))
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /**
     * Refreshes the text each time the dialog is shown.
     */
    static void prepare(Dialog dialog) {
        ((AlertDialog) dialog).setMessage(aboutText(dialog.getContext()));
    }

    private static String aboutText(Context context) {
        String version;
        try {
            // Looks up this app's own package; if the lookup throws, the version slot gets an
            // empty string and the dialog still shows.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return context.getString(R.string.about_text, context.getString(R.string.app_name), version);
    }
}
