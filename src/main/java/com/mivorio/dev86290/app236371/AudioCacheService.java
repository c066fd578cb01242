/*
 * Runs an Android service that owns an audio cache map and forwards every CacheStore call to it,
 * returning fixed defaults once onDestroy has cleared the map. Intents sent to onStartCommand
 * start saving, loading, downloading or deleting. Save, load and download work is handed to the
 * AudioCacheSaver, AudioCacheLoader and FileDownloader services, and their result broadcasts come
 * back through three receivers registered in onCreate. The fields cacheFileName, pendingFileName,
 * savingFileName and loadingFileName track which cache file is current, queued, being saved or
 * being loaded. The send methods report outcomes to clients as broadcasts on the AudioCache
 * actions.
 */
package com.mivorio.dev86290.app236371;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {

    private final Handler handler = new Handler();
    /**
     * An empty value means no cache file is current: requestCache then loads directly, and
     * startSave in onDestroy does nothing.
     */
    String cacheFileName = "";
    // cache file to load once the current save has finished
    String pendingFileName = "";
    /**
     * Each instance starts with its own map; onCreate replaces this only if it is null or the
     * shared instance.
     */
    CacheStore cache = new AudioCacheMap();
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Only stored by addListener; it is not passed on to the wrapped map, which gets an
     * AudioCacheServiceListener in onCreate instead.
     */
    CacheListener listener;

    /**
     * startSave skips a request whose name equals this, so asking again for the file already being
     * saved starts no second save.
     */
    String savingFileName;
    boolean saving;
    /**
     * Plays the same role for startLoad, blocking a repeat load of the file already being loaded.
     */
    String loadingFileName;
    boolean loading;


    @Override
    public void onCreate() {
        // Swapping out the shared instance means the listener added below is attached to a map
        // owned by this service.
        if (cache == null || cache == AudioCacheMap.SHARED) {
            cache = new AudioCacheMap();
        }
        // Connects the map's change events to this service; onDestroy detaches it by passing null.
        cache.addListener(new AudioCacheServiceListener(this));

        if (downloaderReceiver == null) {
            // The receiver gets only the four downloader actions added here.
            IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev86290.app236371.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev86290.app236371.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.mivorio.dev86290.app236371.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev86290.app236371.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloaderFilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.mivorio.dev86290.app236371.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.mivorio.dev86290.app236371.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.mivorio.dev86290.app236371.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                // The saving flags are reset together with the receiver registration, so a new
                // instance starts with no save in progress.
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev86290.app236371.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.mivorio.dev86290.app236371.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.mivorio.dev86290.app236371.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 an export flag is passed; RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts from reaching these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that wraps this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            // The receivers are unregistered before the final save below, so its SAVED, CANCELLED
            // or ERROR broadcast is not handled by this instance.
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            // Clearing savingFileName first keeps startSave's same-name check from skipping the
            // final save.
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // Must run while cache is still set, because startSave does nothing without a map and
        // passes the map itself to the saver.
        startSave(cacheFileName);
        if (cache != null) {
            cache.addListener(null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev86290.app236371.AudioCache.action.START")) {
            //do nothing -- start the service
        } else if (action.equals("com.mivorio.dev86290.app236371.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                // A missing or empty FILENAME extra falls back to the fixed default cache file,
                // and LOAD_CACHE below does the same.
                filename = "com.mivorio.dev86290.app236371_cache.dat";
            }
            startSave(filename);
        } else if (action.equals("com.mivorio.dev86290.app236371.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev86290.app236371_cache.dat";
            }
            startLoad(filename);
        } else if (action.equals("com.mivorio.dev86290.app236371.AudioCache.action.SET_ITEM")) {
            // nothing to do for this action
        } else if (action.equals("com.mivorio.dev86290.app236371.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app236371.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app236371.extra.AUTOPLAY", false);
            // OVERWRITE and AUTOPLAY default to false, and the boolean result is not used here.
            requestDownload(fromUri, overwrite, autoplay);
        } else if (action.equals("com.mivorio.dev86290.app236371.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            deleteCachedFile(fromUri);
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // more start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when clients bind again after
        // all have unbound.
        return true;
    }

    @Override
    public final CacheItem getItem(String key) {
        // After onDestroy sets cache to null, the getters return fixed defaults: an empty item,
        // "", false, -1 or NONE.
        return cache != null ? cache.getItem(key) : CacheItem.empty();
    }

    @Override
    public final String getName() {
        return cache != null ? cache.getName() : "";
    }

    @Override
    public final void addListener(CacheListener listener) {
        // Replaces any earlier listener, so only the last one passed in is kept.
        this.listener = listener;
    }

    @Override
    public final void putInt(String key, int value) {
        if (cache != null) {
            cache.putInt(key, value);
        }
    }

    @Override
    public final void putItemWithState(String key, int position, CacheItemState state) {
        if (cache != null) {
            cache.putItemWithState(key, position, state);
        }
    }

    @Override
    public final void putItem(String key, CacheItemState state) {
        if (cache != null) {
            cache.putItem(key, state);
        }
    }

    @Override
    public final void putString(String key, String value) {
        if (cache != null) {
            cache.putString(key, value);
        }
    }

    @Override
    public final void putBoolean(String key, boolean state) {
        if (cache != null) {
            cache.putBoolean(key, state);
        }
    }

    @Override
    public final boolean containsKey(String key) {
        return cache != null ? cache.containsKey(key) : false;
    }

    @Override
    public final boolean isReady(String key) {
        return cache != null ? cache.isReady(key) : false;
    }

    @Override
    public final int getInt(String key) {
        return cache != null ? cache.getInt(key) : -1;
    }

    @Override
    public final CacheItemState getState(String key) {
        return cache != null ? cache.getState(key) : CacheItemState.NONE;
    }

    @Override
    public final String getString(String key) {
        return cache != null ? cache.getString(key) : "";
    }

    @Override
    public final String getPath(String key) {
        return cache != null ? cache.getPath(key) : "";
    }

    @Override
    public final String getFileName(String key) {
        return cache != null ? cache.getFileName(key) : "";
    }


    final void startSave(String fileName) {
        // Example: while savingFileName is "a.dat", startSave("a.dat") does nothing, but
        // startSave("b.dat") starts a second save and replaces savingFileName.
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFileName)) {
            // start the saver and flag the file name being saved
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The cast requires cache to be an AudioCacheMap. Any other CacheStore
            // implementation throws ClassCastException here.
            intent.putExtra("com.mivorio.dev86290.app236371.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            // The map is sent together with the file name, so the saver writes the map's contents
            // at the moment the intent is built.
            intent.putExtra("com.mivorio.dev86290.app236371.extra.FILENAME", fileName);
            saving = true;
            savingFileName = fileName;
            startService(intent);
        }
    }

    /**
     * Unlike startSave, the map is not sent; the loader only receives the file name.
     */
    final void startLoad(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFileName)) {
            // start the loader and flag the file name being loaded
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev86290.app236371.extra.FILENAME", fileName);
            loading = true;
            loadingFileName = fileName;
            startService(intent);
            // A queued file is dequeued once its load has actually started.
            if (fileName.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    /**
     * Example: with cacheFileName "a.dat", requestCache("b.dat") sets pendingFileName to "b.dat"
     * and saves "a.dat"; this method does not start the load of "b.dat". A null or empty argument
     * does nothing.
     */
    public final void requestCache(String cacheFileName) {
        if (cacheFileName != null && cacheFileName.length() > 0) {
            if (this.cacheFileName == null || this.cacheFileName.length() == 0) {
                //nothing loaded, load the filename
                startLoad(cacheFileName);
            } else if (!cacheFileName.equals(this.cacheFileName)) {
                //file has changed, save out then load next
                this.pendingFileName = cacheFileName;
                // Queued behind the save so the current file is written before it is replaced.
                startSave(this.cacheFileName);
            } else {
                //nothing to do, already loaded
                this.pendingFileName = "";
            }
        }
    }

    /**
     * Returns false if there is no map, the url is empty, or the device is offline; returns true
     * when a download starts or the file is already cached.
     */
    public final boolean requestDownload(String url, boolean overwrite, boolean autoplay) {
        if (cache == null || url == null || url.length() <= 0) {
            return false;
        } else if (!overwrite && cache.isReady(url)) {
            String path = cache.getString(url);
            File f = new File(path);
            if (f.exists()) {
                // Re-marks the item READY before telling clients, with AUTOPLAY passed on so they
                // can start playback from the path.
                cache.putItem(url, CacheItemState.READY);
                Intent intentCached = new Intent();
                intentCached.setAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.ALREADY_IN_CACHE");
                intentCached.addCategory(Intent.CATEGORY_DEFAULT);
                intentCached.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", url);
                intentCached.putExtra("com.mivorio.dev86290.app236371.extra.TO_PATH", path);
                intentCached.putExtra("com.mivorio.dev86290.app236371.extra.AUTOPLAY", autoplay);
                sendBroadcast(intentCached);
                return true;
            }
        }
        if (!NetworkUtils.isConnected(this)) {
            return false;
        } else {
            // Marked QUEUED before the downloader starts, so cancelDownload, which acts only on
            // DOWNLOADING, does not cancel it yet.
            cache.putItem(url, CacheItemState.QUEUED);
            // The map's name is used as a directory path; mkdirs creates it and any missing
            // parents, and its result is not checked.
            File file = new File(cache.getName());
            file.mkdirs();
            String filename = cache.getFileName(url);
            // The target file name is stored as the item's string, and the TO_PATH extra below
            // reads it back from there.
            cache.putString(url, filename);
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", url);
            intent.putExtra("com.mivorio.dev86290.app236371.extra.TO_PATH", cache.getString(url));
            intent.putExtra("com.mivorio.dev86290.app236371.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.mivorio.dev86290.app236371.extra.AUTOPLAY", autoplay);
            // The downloader always gets false here; the overwrite argument only decides whether
            // the cached-file shortcut above is skipped.
            intent.putExtra("com.mivorio.dev86290.app236371.extra.OVERWRITE", false);
            ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
            unacceptableMimeTypes.add("text/html");
            intent.putStringArrayListExtra("com.mivorio.dev86290.app236371.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
            startService(intent);
            return true;
        }
    }

    public final void cancelDownload(String url) {
        if (cache == null || url == null || url.length() <= 0) {
            return;
        }
        // A cancel intent is sent only in the DOWNLOADING state; items in any other state,
        // including QUEUED, are left as they are.
        CacheItemState state = cache.getState(url);
        if (state == CacheItemState.DOWNLOADING) {
            // setPackage limits delivery of this cancel action to a service in this app.
            Intent intent = new Intent("com.mivorio.dev86290.app236371.FileDownloader.action.CANCEL").setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", url);
            startService(intent);
            return;
        }
    }

    public final boolean deleteCachedFile(String url) {
        if (cache != null && url != null && url.length() > 0) {
            // Returns false while offline or if the item is not ready, even though the deletion
            // itself is local.
            if (!NetworkUtils.isConnected(this) || !cache.isReady(url)) {
                return false;
            }
            String path = cache.getString(url);
            if (path != null && path.length() > 0) {
                File file = new File(path);
                // An existing file is deleted asynchronously, and AudioCacheDeleteCallback
                // receives the url and path to finish the update. A missing file is handled at
                // once by clearing the item's boolean flag and marking it READY.
                if (file.exists()) {
                    new FileDeleteTask(new AudioCacheDeleteCallback(this, url, path)).execute(path);
                } else {
                    cache.putBoolean(url, false);
                    cache.putItem(url, CacheItemState.READY);
                }
            }
            // Returns true once a non-empty url passes the checks, even when the stored path is
            // empty and nothing is done.
            return true;
        }
        return false;
    }


    // Sending events to clients

    final void sendDownloading(String url, String path) {
        // The AudioCache broadcasts below use CATEGORY_DEFAULT, and each one carries only the
        // extras set in its own method.
        Intent intentDownloading = new Intent();
        intentDownloading.setAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.DOWNLOADING");
        intentDownloading.addCategory(Intent.CATEGORY_DEFAULT);
        intentDownloading.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", url);
        intentDownloading.putExtra("com.mivorio.dev86290.app236371.extra.TO_PATH", path);
        sendBroadcast(intentDownloading);
    }

    final void sendDownloaded(String url, String path, boolean autoplay) {
        Intent intentDownloaded = new Intent();
        intentDownloaded.setAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.DOWNLOADED");
        intentDownloaded.addCategory(Intent.CATEGORY_DEFAULT);
        intentDownloaded.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", url);
        intentDownloaded.putExtra("com.mivorio.dev86290.app236371.extra.TO_PATH", path);
        intentDownloaded.putExtra("com.mivorio.dev86290.app236371.extra.AUTOPLAY", autoplay);
        sendBroadcast(intentDownloaded);
    }

    final void sendDeleted(String url, String path) {
        Intent intentDeleted = new Intent();
        intentDeleted.setAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.DELETED");
        intentDeleted.addCategory(Intent.CATEGORY_DEFAULT);
        intentDeleted.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", url);
        intentDeleted.putExtra("com.mivorio.dev86290.app236371.extra.TO_PATH", path);
        sendBroadcast(intentDeleted);
    }

    final void sendSaved(String strFileName) {
        Intent intentSaving = new Intent();
        intentSaving.setAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.SAVED");
        intentSaving.addCategory(Intent.CATEGORY_DEFAULT);
        intentSaving.putExtra("com.mivorio.dev86290.app236371.extra.FILENAME", strFileName);
        sendBroadcast(intentSaving);
    }

    final void sendLoaded(String strFileName) {
        Intent intentLoading = new Intent();
        intentLoading.setAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.LOADED");
        intentLoading.addCategory(Intent.CATEGORY_DEFAULT);
        intentLoading.putExtra("com.mivorio.dev86290.app236371.extra.FILENAME", strFileName);
        sendBroadcast(intentLoading);
    }

    /**
     * The state is sent as its enum name, and the url is sent under FILE, not FROM_URI.
     */
    final void sendStatus(String url, CacheItemState state) {
        Intent intentStatus = new Intent();
        intentStatus.setAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.STATUS_CHANGE");
        intentStatus.addCategory(Intent.CATEGORY_DEFAULT);
        intentStatus.putExtra("com.mivorio.dev86290.app236371.extra.STATUS", state.name());
        intentStatus.putExtra("com.mivorio.dev86290.app236371.extra.FILE", url);
        sendBroadcast(intentStatus);
    }

    final void sendError() {
        Intent intentError = new Intent();
        intentError.setAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.ERROR");
        intentError.addCategory(Intent.CATEGORY_DEFAULT);
        // An empty FILE extra marks an ERROR broadcast that is not tied to any file.
        intentError.putExtra("com.mivorio.dev86290.app236371.extra.FILE", "");
        sendBroadcast(intentError);
    }

    /**
     * Uses the same ERROR action as sendError and sendErrorMessage, so receivers have to check
     * which extras are present to tell the three apart.
     */
    final void sendErrorFile(String strFileName) {
        Intent intentError = new Intent();
        intentError.setAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.ERROR");
        intentError.addCategory(Intent.CATEGORY_DEFAULT);
        intentError.putExtra("com.mivorio.dev86290.app236371.extra.FILE", strFileName);
        sendBroadcast(intentError);
    }

    final void sendCancelled(String strFileName) {
        Intent intentCancel = new Intent();
        intentCancel.setAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.CANCELLED");
        intentCancel.addCategory(Intent.CATEGORY_DEFAULT);
        // The cancelled name is sent under FILENAME, matching the SAVED and LOADED broadcasts.
        intentCancel.putExtra("com.mivorio.dev86290.app236371.extra.FILENAME", strFileName);
        sendBroadcast(intentCancel);
    }

    final void sendErrorMessage(String url, String message) {
        Intent intentError = new Intent();
        intentError.setAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.ERROR");
        intentError.addCategory(Intent.CATEGORY_DEFAULT);
        // This ERROR form carries FROM_URI and ERROR_MESSAGE instead of FILE.
        intentError.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", url);
        intentError.putExtra("com.mivorio.dev86290.app236371.extra.ERROR_MESSAGE", message);
        sendBroadcast(intentError);
    }
}
