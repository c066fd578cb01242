/*
 * Runs each request on the IntentService worker thread, one at a time. onHandleIntent reads the
 * item, the asset folder and the sound type. setRingtone then opens the audio, creates the media
 * store entry, copies the bytes and sets the default. Any false result or IOException becomes the
 * ERROR broadcast.
 */
package com.mivorio.dev86290.app236371;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets an episode as the default ringtone, notification or alarm sound: adds its audio (an asset
 * of the playlist's folder, or the file the audio cache downloaded) to the media store in the
 * shared folder of that type, copies the audio there and makes it the default. Broadcasts
 * RINGTONE_SET when done and ERROR when there is no audio or a step fails.
 */
public class SetRingtoneService extends IntentService {

    static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev86290.app236371.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev86290.app236371.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev86290.app236371.SetRingtoneService.RINGTONE_TYPE";
    static final String BROADCAST_RINGTONE_SET = "com.mivorio.dev86290.app236371.SetRingtoneService.RINGTONE_SET";
    static final String BROADCAST_ERROR = "com.mivorio.dev86290.app236371.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // Without a type extra, the sound becomes the ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        boolean set;
        try {
            // A missing item short-circuits to false without opening anything.
            set = item != null && setRingtone(item, folder, type);
        } catch (IOException e) {
            set = false;
        }
        // setPackage limits delivery to this app's own receivers.
        sendBroadcast(new Intent(set ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR).setPackage(getPackageName()));
    }

    /**
     * The item's audio: the asset, or the downloaded file; null when it has not been downloaded.
     */
    private InputStream openAudio(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            String path = item.getUri();
            // Example: folder show and item path ep1.mp3 open show/ep1.mp3; a null or empty folder
            // opens the item path as it is.
            if (folder != null && folder.length() > 0) {
                path = folder + "/" + path;
            }
            return getAssets().open(path);
        }
        File downloaded = new File(new AudioCacheMap().getFileName(item.getUri()));
        // A missing download gives null, which setRingtone turns into false and so into the ERROR
        // broadcast.
        return downloaded.isFile() ? new FileInputStream(downloaded) : null;
    }

    private boolean setRingtone(AudioItem item, String folder, int type) throws IOException {
        InputStream in = openAudio(item, folder);
        if (in == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            // The display name is guessed from the item's address, the way a download's file name
            // would be.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, URLUtil.guessFileName(item.getUri(), null, null));
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryOf(type));
            // For the three known types exactly one flag is true; any other type sets none of them
            // and still goes to the ringtones folder.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            ContentResolver resolver = getContentResolver();
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // A null entry returns before any copy, and the finally below still closes the input.
            if (uri == null) {
                return false;
            }
            OutputStream out = resolver.openOutputStream(uri);
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8 KiB chunks until read returns -1.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            // Reached only after the copy has finished and the output is closed, so the default is
            // set to a fully written entry.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            return true;
        } finally {
            in.close();
        }
    }

    private static String directoryOf(int type) {
        // Notification and alarm map to their own folders; every other type, the ringtone
        // included, maps to the ringtones folder.
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            return Environment.DIRECTORY_NOTIFICATIONS;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            return Environment.DIRECTORY_ALARMS;
        }
        return Environment.DIRECTORY_RINGTONES;
    }
}
