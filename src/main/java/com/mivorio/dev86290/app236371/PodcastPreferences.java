/*
 * Shows the preferences defined in the podcast_preferences resource and reads the stored playback
 * mode from the default shared preferences.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The preference screen: how Play treats an episode that is not downloaded yet, streamed or
 * downloaded first.
 */
public class PodcastPreferences extends PreferenceActivity {

    static final String KEY_PLAYBACK_MODE = "playback_mode";

    /**
     * addPreferencesFromResource is deprecated on newer platforms, and the warning is suppressed
     * here.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    /**
     * The chosen playback mode; STREAM until one is chosen.
     */
    static PlaybackMode getPlaybackMode(Context context) {
        String mode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYBACK_MODE, PlaybackMode.STREAM.name());
        // The stored string must be the name of a PlaybackMode constant, or valueOf throws.
        return PlaybackMode.valueOf(mode);
    }
}
