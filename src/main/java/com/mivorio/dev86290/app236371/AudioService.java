/*
 * Plays tracks for the screens as both a bound and a started service. onStartCommand maps each
 * audio action to play, pause, stop, skip, previous or rewind. Every state change runs through
 * setState, which updates the playlist, the track's audio cache entry and the STATE_CHANGED
 * broadcast. playTrack drops the old player and then either prepares the new track at once, or for
 * a live stream first resolves its address through StreamResolver callbacks and then keeps polling
 * StreamTrackInfoLoader for the title. The queued runnables share one Handler, and
 * cancelStreamWork cancels them together with the running tasks whenever the track changes or
 * playback ends.
 */
package com.mivorio.dev86290.app236371;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.Map;

/**
 * Plays the tracks of a playlist with a MediaPlayer: assets, downloaded files, remote files and
 * live streams. Screens bind it and send it the audio actions; it broadcasts its state, position,
 * track and errors. Live streams are resolved to a playable address first and their statistics
 * are polled for the title now playing.
 */
public class AudioService extends Service implements AudioFocusListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app236371.extra.TRACK_INDEX";
    static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app236371.extra.SEEK_TO";
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev86290.app236371.extra.PLAYER_TYPE";
    static final String EXTRA_URL = "com.mivorio.dev86290.app236371.extra.URL";

    /** getStopReason: nothing has been played yet. */
    static final int STOP_REASON_NONE = 0;
    /** getStopReason: stopped by the user, at the end of the playlist or by an error. */
    static final int STOP_REASON_STOPPED = 1;
    /** getStopReason: not stopped since the last play; the service is on a track. */
    static final int STOP_REASON_ACTIVE = 2;

    /**
     * The volume used while another app holds focus but allows ducking: a fifth of full volume.
     */
    private static final float DUCK_VOLUME = 0.2f;

    /** Live streams: the next resolve after a successful one, online and offline. */
    static long resolveDelay = 300000;
    /**
     * In ms, 300000 is five minutes and 600000 is ten. These static fields are shared by every
     * instance and can be changed at run time.
     */
    static long resolveDelayOffline = 600000;
    /** Live streams: the next resolve after a failed one, online and offline. */
    static long retryDelay = 5000;
    /**
     * In ms: five seconds online and thirty offline.
     */
    static long retryDelayOffline = 30000;
    /** Live streams: failed resolves after which the service gives up, online and offline. */
    static int maxRetries = 3;
    static int maxRetriesOffline = 1;
    /** Live streams: time between two reads of the statistics, online and offline. */
    static long trackInfoDelay = 30000;
    /**
     * In ms: thirty seconds and two minutes; handleStreamResolved chooses between them with
     * NetworkUtils.isConnected.
     */
    static long trackInfoDelayOffline = 120000;

    /**
     * Normally changed through setState. resetPlayer sets it directly and so skips the audio cache
     * update that setState does.
     */
    PlaybackState state = PlaybackState.Stopped;
    /**
     * Null between tracks and while a live stream's address is still being resolved; releasePlayer
     * releases and clears it.
     */
    Player player;
    /**
     * Focused after a granted request or onFocusGained, NoFocusCanDuck while ducked, NoFocusNoDuck
     * otherwise.
     */
    FocusState focusState = FocusState.NoFocusNoDuck;
    AudioFocusManager focusHelper;

    /** The track played; for a live stream, a copy that holds the resolved address. */
    AudioItem currentItem;
    /** The live stream being played: its item id and the address it is resolved from. */
    Map.Entry<String, String> trackSource;
    /**
     * Compared with attemptsBeforeResolve after a resolve finishes; a higher value means that
     * resolve failed. playTrack resets it to 0.
     */
    int resolveAttempts;

    /**
     * Built while the service is created, so its runnables run on that thread's looper, as the
     * MediaPlayer callbacks do.
     */
    private final Handler handler = new Handler();
    private final ProgressTicker positionTicker = new ProgressTicker(new Runnable() {
        @Override
        public void run() {
            // Ticks that come while paused, preparing or stopped send nothing.
            if (state == PlaybackState.Playing && currentItem != null) {
                onProgress(currentItem.getUri(), getPosition());
            }
        }
    });
    private Playlist playlist;
    /**
     * Stays -1 until a track is chosen, and becomes -1 again while playUrl plays an address
     * outside the playlist.
     */
    private int trackIndex = -1;
    private int playerType;
    /**
     * Milliseconds to seek to once the preparing player is ready; onPrepared applies the value and
     * sets it back to 0.
     */
    private int pendingSeek;
    private boolean streaming;
    private boolean playingLocalFile;
    private boolean active;
    /**
     * True only when a focus loss caused the pause, so regaining focus resumes that pause but
     * never one the user made.
     */
    private boolean pausedByFocusLoss;
    private int stopReason = STOP_REASON_NONE;
    private String nowPlayingText = "";
    private String errorMessage = "";

    private AudioCacheService cacheService;
    private ServiceConnection cacheConnection;

    /**
     * Each of these fields is non-null while its work is queued or running, and the resolve and
     * load methods check that before starting another.
     */
    private Cancelable streamResolver;
    private Cancelable trackInfoTask;
    private Runnable pendingResolve;
    private Runnable pendingLoad;
    private Runnable playbackTask;
    /**
     * The value resolveAttempts had when the running resolve started.
     */
    private int attemptsBeforeResolve;

    /**
     * The MediaPlayer of one track, with what it can do: a live stream cannot seek.
     */
    static final class Player {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        /**
         * False for live streams; hasFeature reports SEEK_TO only when this is true and reports no
         * other feature.
         */
        private final boolean seekable;

        Player(boolean seekable) {
            this.seekable = seekable;
        }

        boolean hasFeature(PlayerFeature feature) {
            return feature == PlayerFeature.SEEK_TO && seekable;
        }

        void seekTo(int millis) {
            mediaPlayer.seekTo(millis);
        }
    }

    /**
     * Keeps the audio cache service bound, so downloaded files are played instead of streamed.
     */
    private final class CacheConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof ServiceBinder) {
                cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
            } else {
                // Nothing answered the bind; a later start or setCacheReady binds again.
                unbindService(this);
                cacheConnection = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays registered, so onServiceConnected sets the field again if the
            // cache service comes back.
            cacheService = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        focusHelper = new AudioFocusManager(this, this);
        // The position ticker fires 1000 ms apart.
        positionTicker.interval = 1000;
        playerType = getDefaultPlayerType();
        // connectCache binds only while no connection is held, so the same call in onStartCommand
        // does nothing once a connection exists.
        connectCache();
    }

    @Override
    public void onDestroy() {
        // Stream work is cancelled before the player is released, so no queued playback task can
        // prepare a new player afterwards.
        cancelStreamWork();
        releasePlayer();
        abandonFocus();
        stopTicker();
        if (cacheConnection != null) {
            unbindService(cacheConnection);
            cacheConnection = null;
            cacheService = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connectCache();
        String action = intent.getAction();
        if (getPlayAction().equals(action)) {
            play(intent);
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action) || getSkipAction().equals(action)) {
            skip();
        } else if (getPreviousAction().equals(action)) {
            previous();
        } else if (getRewindAction().equals(action)) {
            rewind();
        }
        // An unknown action does nothing. START_NOT_STICKY keeps the system from restarting the
        // service with a null intent after it has been killed.
        return START_NOT_STICKY;
    }

    private void connectCache() {
        if (cacheConnection == null) {
            cacheConnection = new CacheConnection();
            // The START action, limited to this package, reaches the audio cache service;
            // BIND_AUTO_CREATE creates that service if it is not running.
            Intent intent = new Intent("com.mivorio.dev86290.app236371.AudioCache.action.START").setPackage(getPackageName());
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
    }

    // Actions, stream and player type; the soundboard has its own.

    public String getPlayAction() {
        // onStartCommand compares against these getters, not constants, so a subclass can answer
        // with its own action strings.
        return "com.mivorio.dev86290.app236371.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.mivorio.dev86290.app236371.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.mivorio.dev86290.app236371.audio.action.STOP";
    }

    public String getNextAction() {
        return "com.mivorio.dev86290.app236371.audio.action.NEXT";
    }

    public String getPreviousAction() {
        return "com.mivorio.dev86290.app236371.audio.action.PREVIOUS";
    }

    public String getSkipAction() {
        return "com.mivorio.dev86290.app236371.audio.action.SKIP";
    }

    public String getRewindAction() {
        return "com.mivorio.dev86290.app236371.audio.action.REWIND";
    }

    /** The audio stream the player plays on. */
    int getAudioStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    /** The player type broadcast for a PLAY that names none. */
    int getDefaultPlayerType() {
        return 2;
    }

    // Playlist and track.

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Hands the service's playback state to its playlist: the state of the current track when the
     * playlist holds it, otherwise Stopped.
     */
    public void refreshPlaylist() {
        if (playlist != null) {
            // When indexOf gives -1, the playlist shows Stopped whatever state the service itself
            // is in.
            playlist.setPlaybackState(playlist.indexOf(currentItem) != -1 ? state : PlaybackState.Stopped);
        }
    }

    /**
     * Takes in a changed playlist: while a track is active, the playlist's current track follows
     * the one the service is on.
     */
    public void update() {
        // While stopped, the playlist keeps its own current index, so a track chosen there is not
        // overwritten.
        if (playlist != null && state != PlaybackState.Stopped) {
            int index = playlist.indexOf(currentItem);
            if (index != -1) {
                trackIndex = index;
                playlist.setCurrentIndex(index);
            }
        }
        refreshPlaylist();
    }

    /** Makes the track at index the current one, unless a track is active. */
    public void selectTrack(int index) {
        // Ignored while preparing, playing or paused, so a selection in the list never moves the
        // track being played.
        if (state == PlaybackState.Stopped && playlist != null && playlist.isValidIndex(index)) {
            trackIndex = index;
            playlist.setCurrentIndex(index);
        }
    }

    /** The track the service is on, or an empty item. */
    public AudioItem getCurrentItem() {
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public PlaylistStatus getPlaylistState() {
        return playlist != null ? playlist.getPlaylistState() : PlaylistStatus.UNKNOWN;
    }

    public ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Binds the audio cache when it is ready to be used, and lets it go when it is not. */
    public void setCacheReady(boolean ready) {
        if (ready) {
            connectCache();
        } else if (cacheConnection != null) {
            unbindService(cacheConnection);
            cacheConnection = null;
            cacheService = null;
        }
    }

    /** One of STOP_REASON_NONE, STOP_REASON_STOPPED and STOP_REASON_ACTIVE. */
    public int getStopReason() {
        return stopReason;
    }

    public String getNowPlayingText() {
        // Falls back to the no_track string when the text is empty, for example after stop clears
        // it.
        return nowPlayingText.length() > 0 ? nowPlayingText : getString(R.string.no_track);
    }

    /** The title of the current track, or its address when it has none. */
    String getTrackTitle() {
        if (currentItem == null) {
            return "";
        }
        String title = currentItem.getTitle();
        // An item with a null or empty title is shown by its uri.
        return title != null && title.length() > 0 ? title : currentItem.getUri();
    }

    // Player state.

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /** True while the player has a track it can play or seek: playing or paused. */
    public boolean isPrepared() {
        // Position and duration are read only in these two states, because the MediaPlayer is not
        // prepared yet while Preparing.
        return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused);
    }

    /** True when the track comes from the network, not from a file on the device. */
    public boolean isStreaming() {
        return player != null && streaming;
    }

    /** True when the track is played from a file on the device, such as a download. */
    public boolean isPlayingLocalFile() {
        return player != null && playingLocalFile;
    }

    /** The position in ms, or -1 without a prepared track. */
    public int getPosition() {
        // Example: 90 seconds into a track gives 90000.
        return isPrepared() ? player.mediaPlayer.getCurrentPosition() : -1;
    }

    /** The length in ms, or -1 without a prepared track. */
    public int getDuration() {
        return isPrepared() ? player.mediaPlayer.getDuration() : -1;
    }

    /** Seeks the prepared track, or sets where a track being prepared starts. */
    public void seekTo(int millis) {
        if (isPrepared()) {
            // A live stream ignores the seek and sends no position.
            if (player.hasFeature(PlayerFeature.SEEK_TO)) {
                player.seekTo(millis);
                if (currentItem != null) {
                    onProgress(currentItem.getUri(), millis);
                }
            }
        } else if (state == PlaybackState.Preparing) {
            // Held until onPrepared; a later call overwrites an earlier one, and a seek while
            // stopped does nothing.
            pendingSeek = millis;
        }
    }

    /** Drops the player; the next PLAY prepares its track anew. */
    public void resetPlayer() {
        cancelStreamWork();
        releasePlayer();
        stopTicker();
        // The state is set directly rather than through setState, so the audio cache entry keeps
        // its state; onReset then broadcasts the stop.
        state = PlaybackState.Stopped;
        refreshPlaylist();
        onReset();
    }

    void setState(PlaybackState newState) {
        state = newState;
        refreshPlaylist();
        // Preparing is not stored in the audio cache; the entry changes only once the track plays,
        // pauses or stops.
        if (state != PlaybackState.Preparing) {
            // Paused gives PAUSED and Stopped gives STOPPED. Playing gives STREAMING for a network
            // source and PLAYING for an asset or a file on the device.
            putCacheState(state == PlaybackState.Paused ? CacheItemState.PAUSED : state == PlaybackState.Stopped
                    ? CacheItemState.STOPPED : streaming ? CacheItemState.STREAMING : CacheItemState.PLAYING);
        }
        sendStateChanged();
    }

    /**
     * Keeps the playback state of the playlist's current item in the audio cache, as CacheUpdateTask
     * does; a download in progress keeps its state.
     */
    private void putCacheState(CacheItemState cacheState) {
        // The key is the uri of the playlist's own item rather than currentItem's, which for a
        // live stream holds the resolved address.
        AudioItem item = playlist != null ? playlist.getItem(playlist.indexOf(currentItem)) : null;
        if (cacheService != null && item != null && cacheService.getState(item.getUri()) != CacheItemState.QUEUED
                && cacheService.getState(item.getUri()) != CacheItemState.DOWNLOADING) {
            cacheService.putItem(item.getUri(), cacheState);
        }
    }

    /** Sets the text shown for what is playing. */
    void updateStatusText(String text) {
        nowPlayingText = text != null ? text : "";
        onStatus(nowPlayingText);
    }

    // Actions.

    /**
     * Plays the playlist's track at TRACK_INDEX from SEEK_TO; without a valid index, the current
     * track or else the first. A paused track resumes; the track already playing goes on.
     */
    void play(Intent intent) {
        if (playlist == null) {
            return;
        }
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        if (!playlist.isValidIndex(index)) {
            // Example: with TRACK_INDEX missing, index is -1, so the current index is used, or 0
            // when the playlist's current index is -1.
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            // With no item at the index, nothing changes and the state stays as it was.
            return;
        }
        // The player type, active and stopReason are set even when the call ends in a resume or
        // does nothing, so the next STATE_CHANGED carries the new type.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, getDefaultPlayerType());
        active = true;
        stopReason = STOP_REASON_ACTIVE;
        // Both the index and the item id must match, so a replaced or reordered playlist restarts
        // playback instead of resuming.
        if (state != PlaybackState.Stopped && index == trackIndex && AudioItem.isSame(item, currentItem)) {
            if (state == PlaybackState.Paused) {
                resume();
                return;
            }
            // A PLAY for the track that is already playing or preparing does not restart it.
            if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                return;
            }
        }
        playTrack(index, item, intent.getIntExtra(EXTRA_SEEK_TO, 0));
    }

    /** Plays the address in the URL extra, outside any playlist. */
    void playUrl(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        if (url == null || url.length() == 0) {
            return;
        }
        AudioItemBuilder builder = new AudioItemBuilder();
        // Only id and url are set, both to the address; getTrackTitle shows the address when the
        // item has no title.
        builder.id = url;
        builder.url = url;
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, getDefaultPlayerType());
        active = true;
        stopReason = STOP_REASON_ACTIVE;
        // Index -1 leaves the playlist's current index alone, since playTrack sets it only for a
        // valid index.
        playTrack(-1, builder.build(), 0);
    }

    void pause() {
        // Cleared first, so a later focus gain never resumes a pause the user made; onFocusLost
        // sets the flag again after calling this method.
        pausedByFocusLoss = false;
        if (state == PlaybackState.Playing && player != null) {
            player.mediaPlayer.pause();
            stopTicker();
            setState(PlaybackState.Paused);
            if (currentItem != null) {
                // The position is reported once here, because the ticker that would send it has
                // been stopped.
                onProgress(currentItem.getUri(), getPosition());
            }
        }
    }

    /** Stops and releases the player. */
    void stop() {
        // The item is captured before the release so that onRelease runs only when a track was
        // set. currentItem itself is kept, so the screens still see the last track.
        AudioItem item = currentItem;
        cancelStreamWork();
        releasePlayer();
        stopTicker();
        abandonFocus();
        stopReason = STOP_REASON_STOPPED;
        active = false;
        setState(PlaybackState.Stopped);
        // The empty text makes getNowPlayingText fall back to no_track.
        updateStatusText("");
        if (item != null) {
            onRelease();
        }
    }

    /** Goes on to the next track: played when a track is active, otherwise only selected. */
    void skip() {
        if (playlist != null) {
            // MANUAL marks a skip the user asked for, unlike TRACK_ENDED in onComplete.
            moveTo(playlist.next(SkipReason.MANUAL));
        }
    }

    /** Goes back to the previous track: played when a track is active, otherwise only selected. */
    void previous() {
        if (playlist != null) {
            moveTo(playlist.previous());
        }
    }

    /** Goes back to the start of the track. */
    void rewind() {
        seekTo(0);
    }

    private void moveTo(int index) {
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        // While stopped, the new track is only announced: no player is made and no focus is
        // requested.
        if (state == PlaybackState.Stopped) {
            trackIndex = index;
            currentItem = item;
            sendTrackChanged();
            sendStateChanged();
        } else {
            playTrack(index, item, 0);
        }
    }

    private void playTrack(int index, AudioItem item, int seekTo) {
        cancelStreamWork();
        releasePlayer();
        stopTicker();
        // The outgoing track's cache entry is marked STOPPED here, while currentItem still points
        // at it; the setState below already works on the new item.
        if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
            putCacheState(CacheItemState.STOPPED);
        }
        trackIndex = index;
        if (playlist != null && playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
        }
        currentItem = item;
        // The seek waits in pendingSeek because the new player is not prepared yet.
        pendingSeek = seekTo;
        sendTrackChanged();
        // Preparing is set before any player exists, so seekTo calls in the meantime land in
        // pendingSeek.
        setState(PlaybackState.Preparing);
        updateStatusText(getTrackTitle());
        if (item.isLiveStream()) {
            // trackSource names the stream being resolved; resolveTrack and loadTrackInfo ignore a
            // key that no longer matches it.
            trackSource = new AbstractMap.SimpleImmutableEntry<String, String>(item.getId(), item.getUri());
            resolveAttempts = 0;
            // A delay of 0 still goes through the handler, so the resolve runs after playTrack
            // returns.
            resolveTrack(item.getId(), 0);
        } else {
            preparePlayer();
        }
    }

    /** Opens the current track in a new player: the asset, the file on the device, or the address. */
    private void preparePlayer() {
        AudioItem item = currentItem;
        // Seeking is allowed for every source except a live stream.
        player = new Player(!item.isLiveStream());
        MediaPlayer mp = player.mediaPlayer;
        mp.setAudioStreamType(getAudioStreamType());
        // The listeners are set before any data source, so a failure during prepareAsync reaches
        // onError.
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        streaming = false;
        playingLocalFile = false;
        try {
            if (item.isAsset()) {
                String path = item.getUri();
                String folder = playlist != null ? playlist.getFolder() : "";
                // Example: folder a and uri b.mp3 open the asset a/b.mp3; an empty folder opens
                // the uri as given.
                if (folder.length() > 0) {
                    path = folder + "/" + path;
                }
                AssetFileDescriptor fd = getAssets().openFd(path);
                mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The descriptor may be closed as soon as setDataSource returns.
                fd.close();
            } else if (item.isLocalFile()) {
                mp.setDataSource(item.getUri());
                playingLocalFile = true;
            } else if (item.isCacheable() && cacheService != null && cacheService.isReady(item.getUri())) {
                mp.setDataSource(cacheService.getPath(item.getUri()));
                playingLocalFile = true;
            } else {
                mp.setDataSource(item.getUri());
                streaming = true;
            }
            // prepareAsync returns at once; onPrepared or onError follows later on the player's
            // callbacks.
            mp.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            // A failure to open the source stops playback and broadcasts the error instead of
            // leaving the state at Preparing.
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The pending seek is applied before playback starts, so the track begins there; a live
        // stream drops it.
        if (pendingSeek > 0 && player.hasFeature(PlayerFeature.SEEK_TO)) {
            player.seekTo(pendingSeek);
        }
        pendingSeek = 0;
        setState(PlaybackState.Playing);
        updateStatusText(getTrackTitle());
        startPlayback();
    }

    /** Starts the prepared player with audio focus. */
    void startPlayback() {
        gainFocus();
        // Example: if the request is refused while the state is still NoFocusCanDuck, playback
        // starts ducked at 0.2.
        float volume = focusState == FocusState.NoFocusCanDuck ? DUCK_VOLUME : 1f;
        player.mediaPlayer.setVolume(volume, volume);
        player.mediaPlayer.start();
        startTicker();
    }

    private void resume() {
        pausedByFocusLoss = false;
        // startPlayback runs before setState, so the player is already running when STATE_CHANGED
        // goes out.
        startPlayback();
        setState(PlaybackState.Playing);
    }

    /**
     * At the end of a track the player goes on as the repeat mode says: the same track again,
     * the next one, or the first after the last; with repeat off it stops after the last.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        AudioItem item = currentItem;
        // The player is released and the state set to Stopped before onComplete runs. This means
        // playTrack starts the next track from no player and does not mark the finished track
        // STOPPED a second time.
        releasePlayer();
        stopTicker();
        setState(PlaybackState.Stopped);
        if (item != null) {
            onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true tells MediaPlayer the error has been handled, so onCompletion is not
        // called as well.
        return true;
    }

    /** The player cannot play the current track: it stops and reports the error. */
    private void fail() {
        // The message names the failing track through getTrackTitle, which falls back to its uri
        // when it has no title.
        errorMessage = getString(R.string.error_playing, getTrackTitle());
        cancelStreamWork();
        releasePlayer();
        stopTicker();
        abandonFocus();
        stopReason = STOP_REASON_STOPPED;
        setState(PlaybackState.Stopped);
        onError();
    }

    private void releasePlayer() {
        if (player != null) {
            player.mediaPlayer.release();
            player = null;
        }
        // The flags are reset even without a player, so isStreaming and isPlayingLocalFile are
        // false between tracks.
        streaming = false;
        playingLocalFile = false;
    }

    private void startTicker() {
        // The running flag keeps a second start from posting the task twice.
        if (!positionTicker.running) {
            positionTicker.running = true;
            positionTicker.handler.postDelayed(positionTicker.task, positionTicker.interval);
        }
    }

    private void stopTicker() {
        // removeCallbacks drops a tick that is already posted, so no position goes out after a
        // stop or pause.
        positionTicker.handler.removeCallbacks(positionTicker.task);
        positionTicker.running = false;
    }

    // Audio focus.

    /** Asks for audio focus to play. */
    void gainFocus() {
        if (focusState != FocusState.Focused && focusHelper != null) {
            // A refused request leaves focusState unchanged, and startPlayback plays anyway.
            if (focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
                focusState = FocusState.Focused;
            }
        }
    }

    private void abandonFocus() {
        if (focusState == FocusState.Focused && focusHelper != null) {
            focusHelper.abandonFocus();
        }
        // Reset even when focus was not held, so the next play asks for focus again.
        focusState = FocusState.NoFocusNoDuck;
    }

    @Override
    public void onFocusGained() {
        focusState = FocusState.Focused;
        if (player != null) {
            player.mediaPlayer.setVolume(1f, 1f);
        }
        // Only a pause caused by losing focus resumes; a user pause stays paused.
        if (pausedByFocusLoss && state == PlaybackState.Paused) {
            resume();
        }
    }

    @Override
    public void onFocusLost(boolean shouldDuck) {
        // Ducking lowers the volume and keeps playing, while a full loss pauses.
        if (shouldDuck) {
            focusState = FocusState.NoFocusCanDuck;
            if (player != null) {
                player.mediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            }
        } else {
            focusState = FocusState.NoFocusNoDuck;
            if (state == PlaybackState.Playing) {
                pause();
                // Set after pause(), which clears the flag, so that onFocusGained knows to resume.
                pausedByFocusLoss = true;
            }
        }
    }

    // Hooks; the soundboard does none of these.

    /** The player failed: the screens show the message. */
    protected void onError() {
        sendBroadcast(newBroadcast("com.mivorio.dev86290.app236371.broadcast.ERROR")
                .putExtra("com.mivorio.dev86290.app236371.extra.ERROR_MESSAGE", errorMessage));
    }

    /** The player was stopped: the track starts over next time. */
    protected void onRelease() {
        // Reports position 0 for the stopped track. stop calls this only when a track was set, so
        // currentItem is not null here.
        onProgress(currentItem.getUri(), 0);
    }

    /** The player was dropped for a new start: the screens see it stopped. */
    protected void onReset() {
        sendStateChanged();
    }

    protected void onStatus(String message) {
        // The text is not put in the broadcast; getNowPlayingText gives it.
        sendBroadcast(newBroadcast("com.mivorio.dev86290.app236371.broadcast.NOW_PLAYING_TEXT_CHANGED"));
    }

    /** A track ended: the next one the repeat mode gives plays, or playback stops. */
    protected void onComplete() {
        // When next gives an index with no item, playback ends through stop, which sets the stop
        // reason to STOPPED.
        int next = playlist != null ? playlist.next(SkipReason.TRACK_ENDED) : -1;
        AudioItem item = playlist != null ? playlist.getItem(next) : null;
        if (item != null) {
            playTrack(next, item, 0);
        } else {
            stop();
        }
    }

    protected void onProgress(String url, long progress) {
        sendBroadcast(newBroadcast("com.mivorio.dev86290.app236371.broadcast.POSITION_CHANGED")
                .putExtra("com.mivorio.dev86290.app236371.extra.FILE", url)
                .putExtra("com.mivorio.dev86290.app236371.extra.SEEK_POSITION", (int) progress));
    }

    // Broadcasts.

    private Intent newBroadcast(String action) {
        // setPackage keeps each broadcast inside this app, and CATEGORY_DEFAULT matches receivers
        // whose filters name that category.
        return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName());
    }

    private void sendStateChanged() {
        Intent intent = newBroadcast("com.mivorio.dev86290.app236371.broadcast.STATE_CHANGED")
                .putExtra("com.mivorio.dev86290.app236371.extra.STATE", state.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType);
        // Before any track has been set, CURRENT_ITEM is left out and receivers get the state
        // alone.
        if (currentItem != null) {
            intent.putExtra("com.mivorio.dev86290.app236371.extra.CURRENT_ITEM", currentItem);
        }
        sendBroadcast(intent);
    }

    private void sendTrackChanged() {
        sendBroadcast(newBroadcast("com.mivorio.dev86290.app236371.broadcast.TRACK_CHANGED")
                .putExtra(EXTRA_TRACK_INDEX, trackIndex));
    }

    // Live streams: resolve the address, play it, poll its statistics.

    /** Resolves the live stream with this key after the delay. */
    void resolveTrack(String key, long delayMillis) {
        // Only one resolve is ever queued: a new one replaces the one waiting.
        handler.removeCallbacks(pendingResolve);
        pendingResolve = new ResolveTrackRunnable(this, key);
        handler.postDelayed(pendingResolve, delayMillis);
    }

    /** Resolves the live stream with this key now, unless it is no longer played. */
    void resolveTrack(String key) {
        handler.removeCallbacks(pendingResolve);
        pendingResolve = null;
        // Returns early when the stream is no longer played, when another stream is, or when a
        // resolve is already running; the queued resolve has been cancelled in every case.
        if (trackSource == null || !trackSource.getKey().equals(key) || streamResolver != null) {
            return;
        }
        // The count is noted before the resolve starts, so that handleStreamResolveFinished can
        // tell from a higher count that this resolve failed.
        attemptsBeforeResolve = resolveAttempts;
        StreamResolver resolver = new StreamResolver(new StreamResolveCallback(this));
        streamResolver = resolver;
        resolver.execute(trackSource.getValue());
    }

    void finishStreamResolve() {
        streamResolver = null;
    }

    /**
     * The stream has a playable address: it starts playing and its statistics are read, at once
     * when it starts and after the usual delay when reads have stopped.
     */
    void handleStreamResolved() {
        // Example: the next statistics read is 30000 ms away online and 120000 ms offline;
        // starting playback sets the delay to 0 so the title shows at once.
        long statsDelay = NetworkUtils.isConnected(this) ? trackInfoDelay : trackInfoDelayOffline;
        // A running player or an already posted playback task means playback has been started, and
        // it is not started again.
        if (player == null && playbackTask == null) {
            playbackTask = new ServicePlaybackTask(this);
            handler.post(playbackTask);
            statsDelay = 0;
        }
        // Polling starts only when no read is running or waiting, so repeated resolves keep a
        // single polling chain.
        if (trackInfoTask == null && pendingLoad == null) {
            loadTrackInfo(currentItem.getId(), statsDelay);
        }
    }

    /** After a failed resolve with no retry left, the service gives the stream up. */
    void handleStreamResolveFinished() {
        boolean failed = resolveAttempts > attemptsBeforeResolve;
        // Fails only when no retry is waiting and nothing is playing or about to play, so a failed
        // re-resolve of a stream that is already playing leaves it playing.
        if (failed && pendingResolve == null && player == null && playbackTask == null) {
            fail();
        }
    }

    /** Starts the player on the resolved address of the live stream. */
    void runPlaybackTask() {
        // Cleared first, so handleStreamResolved can post a new task later.
        playbackTask = null;
        // These checks drop a task that outlived its track, for example after stop or a switch to
        // a file.
        if (player == null && state == PlaybackState.Preparing && currentItem != null && currentItem.isLiveStream()) {
            preparePlayer();
        }
    }

    /** Reads the statistics of the live stream with this key after the delay. */
    void loadTrackInfo(String key, long delayMillis) {
        handler.removeCallbacks(pendingLoad);
        pendingLoad = new LoadTrackInfoRunnable(this, key);
        handler.postDelayed(pendingLoad, delayMillis);
    }

    /** Reads the statistics of the live stream with this key now, unless it is no longer played. */
    void loadTrackInfo(String key) {
        handler.removeCallbacks(pendingLoad);
        pendingLoad = null;
        // No read starts for a stream that is no longer played, or while another read is running.
        if (trackSource == null || !trackSource.getKey().equals(key) || trackInfoTask != null) {
            return;
        }
        StreamTrackInfoLoader loader = new StreamTrackInfoLoader(new StreamStatsListener());
        trackInfoTask = loader;
        // Reads from the current item's uri, which for a live stream is the copy holding the
        // resolved address.
        loader.execute(currentItem.getUri());
    }

    void finishTrackInfoLoad() {
        trackInfoTask = null;
    }

    void handleMetadataLoaded() {
        // The item and the now-playing text are already up to date.
    }

    /** The current item changed: the screens get it with the state. */
    void notifyItemChanged() {
        sendStateChanged();
    }

    private void cancelStreamWork() {
        handler.removeCallbacks(pendingResolve);
        handler.removeCallbacks(pendingLoad);
        handler.removeCallbacks(playbackTask);
        pendingResolve = null;
        pendingLoad = null;
        playbackTask = null;
        if (streamResolver != null) {
            // The running tasks are cancelled and their fields cleared, so a new resolve or read
            // can start for the next track.
            streamResolver.cancel(true);
            streamResolver = null;
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Clearing trackSource makes any resolve or read later queued for the old key do nothing.
        trackSource = null;
    }

    /**
     * Statistics of the live stream: the song title becomes the title of the current item, then
     * the address and the next read follow.
     */
    private final class StreamStatsListener implements TrackInfoListener {
        @Override
        public void onInfoLoaded(StreamStats stats) {
            // The title changes only for non-empty statistics whose title differs from the one
            // shown, so an unchanged song sends no update.
            if (stats != null && stats != StreamStats.empty() && stats.getStreamTitle().length() > 0
                    && !stats.getStreamTitle().equals(getTrackTitle())) {
                new MetadataCallback(AudioService.this).onMetadataLoaded(
                        new AudioMetadataBuilder().title(stats.getStreamTitle()).build());
            }
            // Runs for empty or unchanged statistics too, so polling continues while the title
            // stays the same.
            new TrackResolveCallback(AudioService.this).onInfoLoaded(stats);
        }
    }
}
