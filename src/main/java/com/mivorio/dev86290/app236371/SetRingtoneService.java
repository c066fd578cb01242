package com.mivorio.dev86290.app236371;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Sets an episode as the default ringtone, notification or alarm sound: copies its audio (an asset
 * of the playlist's folder, or the file the audio cache downloaded) to the shared folder of that
 * type, adds it to the media store and makes it the default. Broadcasts RINGTONE_SET when done and
 * ERROR when there is no audio to copy or a step fails.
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
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        boolean set;
        try {
            set = item != null && setRingtone(item, folder, type);
        } catch (IOException e) {
            set = false;
        }
        sendBroadcast(new Intent(set ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR).setPackage(getPackageName()));
    }

    private boolean setRingtone(AudioItem item, String folder, int type) throws IOException {
        InputStream in;
        if (item.isAsset()) {
            String path = item.getUri();
            if (folder != null && folder.length() > 0) {
                path = folder + "/" + path;
            }
            in = getAssets().open(path);
        } else {
            File downloaded = new File(new AudioCacheMap().getFileName(item.getUri()));
            if (!downloaded.isFile()) {
                return false;
            }
            in = new FileInputStream(downloaded);
        }
        File dir = Environment.getExternalStoragePublicDirectory(directoryOf(type));
        dir.mkdirs();
        File target = new File(dir, URLUtil.guessFileName(item.getUri(), null, null));
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(target.getName()));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        return true;
    }

    private static String directoryOf(int type) {
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            return Environment.DIRECTORY_NOTIFICATIONS;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            return Environment.DIRECTORY_ALARMS;
        }
        return Environment.DIRECTORY_RINGTONES;
    }
}
