/*
 * Shows one episode from a playlist: its title, position in the list, relative release date,
 * description, artist, progress bar, play and pause buttons, and download state. The activity
 * drives two bound services, one for playback and one for the download cache, and reads their
 * state directly from the fields the connection and receiver objects are handed. Commands to the
 * playback service go out as action intents through startService. Cache work goes through the
 * bound cache service when it exists and through intents otherwise. onStart binds both services
 * and registers three broadcast receivers, and onStop saves the cache and undoes all of it; in
 * between, loadTrack repaints the screen for one track and the menus show or hide items from the
 * current cache state.
 */
package com.mivorio.dev86290.app236371;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

/**
 * Activity for a single episode. Many fields are package-private and are passed along with this
 * instance to the listener, connection and receiver objects created below.
 */
public class Podcast3581_Episode extends SherlockActivity {

    /**
     * Created and registered in onStart, unregistered and set back to null in onStop. Null means
     * the receiver is not registered, which is what stops onStart from registering it twice.
     */
    private EpisodeAudioServiceReceiver audioServiceReceiver;
    private EpisodeFileDownloaderReceiver fileDownloaderReceiver;
    private EpisodeAudioCacheServiceReceiver audioCacheReceiver;

    /**
     * Captured in onCreateOptionsMenu, so all four stay null until the options menu has been
     * built; every visibility update checks for null before touching them.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Looked up lazily with findViewById. onStop clears seekBar and statusText, so they are looked
     * up again after a restart.
     */
    ProgressBar downloadProgress;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;

    private ImageView backgroundFrosting;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsLayout;

    /**
     * Position of this screen in the activity_classes array, found in onCreate. It stays -1 when
     * no entry matches, and it picks the action bar title and the analytics category in loadTrack.
     */
    int activityIndex = -1;
    /**
     * Index of the track shown on screen, or -1 when none is shown. Only loadTrack sets it, and
     * only after the playlist returned an item. onSaveInstanceState saves it under "Track".
     */
    int trackIndex = -1;

    /**
     * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
     */
    private boolean shareEnabled = false;

    /**
     * Overwritten from the preferences on each onStart. The generic play item (context id 15) uses
     * it, while the stream item (id 14) always passes STREAM.
     */
    PlaybackMode playbackMode = PlaybackMode.STREAM;

    final Handler handler = new Handler();

    /**
     * updatePlayPauseButtons swaps these two on the button container, so tapping the container
     * pauses while playing and plays otherwise.
     */
    private PlayEpisodeListener playClickListener = new PlayEpisodeListener(this);
    private PauseButtonListener pauseClickListener = new PauseButtonListener(this);

    Playlist playlist;

    /**
     * bindService is called only while both serviceBound and serviceBinding are false. onStop
     * clears both together with audioService once the service has been unbound.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    AudioService audioService;

    /**
     * Same bound/binding pair for the cache service. audioCacheService stays null until that
     * connection delivers the service, and every cache call first checks it for null.
     */
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    AudioCacheService audioCacheService;
    boolean blinkVisible;

    /**
     * The same connection instance is passed to bindService and later to unbindService, which
     * Android needs in order to match the binding.
     */
    private ServiceConnection audioServiceConnection = new EpisodeServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection(this);

    /**
     * This ticker is started and stopped through startBlinking and stopBlinking. Per
     * the state handling in loadTrack and the audio receiver, it runs only while playback is
     * paused.
     */
    private final ProgressTicker blinkTicker = new ProgressTicker(new EpisodeBlinkRunnable(this));
    /**
     * syncSeekBar posts this on the seek bar one second ahead whenever the service is playing this
     * track.
     */
    Runnable positionUpdater = new EpisodeProgressRunnable(this);

    /**
     * Lazy lookup of the seek bar. The result can still be null if the layout has no view with
     * this id, so callers check it.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Gives the cache's state for a file unless the cache is unbound or reports NONE; in those
     * cases it gives the fallback. Example: with the cache reporting DOWNLOADING,
     * getStatusOr(file, PLAYING) returns DOWNLOADING; with no cache service it returns PLAYING.
     */
    final CacheItemState getStatusOr(String currentFile, CacheItemState state) {
        CacheItemState fileState = audioCacheService != null ? audioCacheService.getState(currentFile) : CacheItemState.NONE;
        return fileState == CacheItemState.NONE ? state : fileState;
    }

    /**
     * Repaints the screen for one playlist entry: labels, cache status, saved position, menu
     * items, and the play state taken from the playback service. onStart, onNewIntent, onCreate
     * and the go-to-current-track item call it; they can call it again for the same index to
     * refresh.
     */
    void loadTrack(int trackIndex) {
        final Playlist playlist = this.playlist;
        if (playlist == null) {
            return;
        }

        // With no playlist or no item at this index, the method returns before any field or view
        // changes, so the track already shown stays on screen.
        AudioItem ai = playlist.getItem(trackIndex);
        if (ai == null) {
           return;
        }

        this.trackIndex = trackIndex;

        final String title = ai.getTitle();
        String description = ai.getDescription();
        String byline = "";
        // A date the parser understands becomes relative text to minute precision, such as a short
        // "x min ago" form. A date it cannot parse is shown as the raw string, and an empty or
        // missing date hides the label.
        if (ai.getDate() != null && ai.getDate().length() > 0) {
            Date releaseDate = DateParser.parse(ai.getDate());
            Date curDate = new Date();
            if (releaseDate != null) {
                byline = DateUtils.getRelativeTimeSpanString(releaseDate.getTime(), curDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            } else {
                byline = ai.getDate();
            }
        }

        TextView titleLabel = (TextView)findViewById(R.id.title_text);
        if (titleLabel != null) {
            titleLabel.setText(title);
        }
        TextView trackLabel = (TextView)findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // The label is one-based: index 2 in a playlist of 5 passes 3 and 5 to the x_of_y
            // format.
            final String trackLabelStr = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackLabel != null) {
                trackLabel.setText(trackLabelStr);
                trackLabel.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackLabel != null) {
                trackLabel.setVisibility(View.GONE);
            }
        }

        TextView bylineLabel = (TextView)findViewById(R.id.date_text);
        if (byline != null && byline.length() > 0) {
          if (bylineLabel != null) {
              bylineLabel.setText(byline);
              bylineLabel.setVisibility(View.VISIBLE);
          }
        } else {
            if (bylineLabel != null) {
                bylineLabel.setVisibility(View.GONE);
            }
        }
        TextView descriptionLabel = (TextView)findViewById(R.id.description_text);
        if (descriptionLabel != null) {
            // A null description shows the no_description string. An empty string is shown as it
            // is.
            if (description != null) {
                descriptionLabel.setText(description);
            } else {
                descriptionLabel.setText(getString(R.string.no_description));
            }
        }
        TextView artistHeadingLabel = (TextView)findViewById(R.id.artist_heading);
        View artistLineDivider = findViewById(R.id.artist_line);
        TextView artistLabel = (TextView)findViewById(R.id.artist_text);
        String artist = ai.getArtist();
        // Heading, divider line and value are shown or hidden together, so an empty artist leaves
        // no stray heading.
        boolean haveArtist = artist != null &&  artist.length() > 0;
        if (haveArtist ) {
            if (artistHeadingLabel != null) {
                artistHeadingLabel.setVisibility(View.VISIBLE);
            }
            if (artistLineDivider != null) {
                artistLineDivider.setVisibility(View.VISIBLE);
            }
            if (artistLabel != null) {
                artistLabel.setText(artist);
                artistLabel.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeadingLabel != null) {
                artistHeadingLabel.setVisibility(View.GONE);
            }
            if (artistLineDivider != null) {
                artistLineDivider.setVisibility(View.GONE);
            }
            if (artistLabel != null) {
                artistLabel.setVisibility(View.GONE);
            }
        }

        // Status text first comes from the cache state. Then the saved position is restored onto
        // the seek bar; a position of 0 leaves the bar as it was.
        refreshCacheStatus(ai.getUri());
        updateCacheProgress(ai.getUri());
        // The item duration is in seconds, but the seek bar works in milliseconds, so 90 seconds
        // gives a maximum of 90000. A duration of 0 or less keeps the previous total time and
        // maximum.
        if (ai.getDuration() > 0) {
            setTotalTime(FormatUtils.formatSeconds(ai.getDuration()));

            if (getSeekBar() != null) {
                seekBar.setMax(ai.getDuration() * 1000);
            }
        }

        updateGotoTrackItem();
        updateDownloadItems();

        // Mirrors the service's play state. Playing syncs the bar and stops the blink, Paused
        // starts the blink, Stopped zeroes the bar, and Preparing shows "buffering" only for a
        // remote item the cache does not yet hold. The state belongs to the service as a whole,
        // not necessarily to the track shown.
        if (audioService != null) {
            final boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
            final PlaybackState state = audioService.getState();
            if (state == PlaybackState.Playing) {
                syncSeekBar();
               stopBlinking();
                updateStatusText(getStatusOr(getCurrentFile(), CacheItemState.PLAYING));
            } else if (state == PlaybackState.Paused) {
                startBlinking();
                updateStatusText(CacheItemState.PAUSED);

            } else if (state == PlaybackState.Stopped) {
                resetSeekBar();
               stopBlinking();
               updateStatusText(getStatusOr(getCurrentFile(), CacheItemState.STOPPED));
            } else if (state == PlaybackState.Preparing) {
                stopBlinking();
                if (playlist != null) {
                    AudioItem newTrack = playlist.getItem(this.trackIndex);
                    if (newTrack != null && newTrack.isRemote()) {
                        if (audioCacheService == null || !audioCacheService.isReady(newTrack.getUri())) {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }

        Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, this.activityIndex) + ")", "Show Track", title);
    }

    /**
     * startService comes before bindService, so the playback service keeps running after onStop
     * unbinds. When already bound, only the seek bar is re-synced; otherwise the binding flag is
     * raised before binding.
     */
    void startPlaybackService(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            this.serviceBinding = true;
            bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            syncSeekBar();
        }
    }
    /**
     * Adds an item only if its id is not present yet, so rebuilding the context menu never lists
     * the same command twice.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        if (menu.findItem(id) == null) {
            menu.add(ContextMenu.NONE, id, ContextMenu.NONE, titleId);
        }
    }

    /**
     * STOPPED and READY clear the status line. Every other state shows its own label, which
     * getLabel resolves against this context.
     */
    void updateStatusText(CacheItemState state) {
         if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
         }
         if (state == CacheItemState.STOPPED || state == CacheItemState.READY) {
            if (this.statusText != null) {
                this.statusText.setText("");
            }
         } else {
            if (this.statusText != null) {
                this.statusText.setText(state.getLabel(this));
            }
         }
    }

    /**
     * Starts the shown track. A local file or asset is played at once. A remote, non-live item is
     * streamed, downloaded first, or played from the cache, depending on the cache state and the
     * mode passed in. The call does nothing without a playlist or with an index the playlist
     * rejects.
     */
    void playTrack(PlaybackMode playbackMode) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        // Before any intent is sent, the service gets this playlist, a reset player, and the
        // active flag. This happens even when the later checks send no play intent.
        if (audioService != null) {
            audioService.setPlaylist(this.playlist);
            audioService.resetPlayer();
            audioService.setActive(true);
        }
        AudioItem currentItem = playlist.getItem(trackIndex);
        if (currentItem == null) {
            return;
        }
        if (currentItem.isLocalFile() || currentItem.isAsset()) {
            Intent intent = new Intent("com.mivorio.dev86290.app236371.audio.action.PLAY").setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev86290.app236371.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev86290.app236371.extra.PLAYER_TYPE", 2);
            // The seek bar progress, in milliseconds, becomes the start position. It is also
            // stored in the cache under the track's URI, so loadTrack and syncSeekBar can later
            // restore it.
            int seekToPosition = getSeekPosition();
            intent.putExtra("com.mivorio.dev86290.app236371.extra.SEEK_TO", seekToPosition);
            if (audioCacheService != null) {
                audioCacheService.putInt(currentItem.getUri(), seekToPosition);
            }
            updateStatusText(CacheItemState.PLAYING);
            startPlaybackService(intent);
        } else if (!currentItem.isLiveStream() && currentItem.isRemote()) {
            if (this.audioCacheService != null) {
                // The cache does not hold the file yet, so the mode decides between streaming now
                // and downloading first.
                if (!audioCacheService.isReady(currentItem.getUri())) {
                    // Track is not in cache yet (not ready or streamable).
                    if (playbackMode == PlaybackMode.STREAM) {
                        // User selected play and prefers streaming, so stream file.
                        Intent intent = new Intent("com.mivorio.dev86290.app236371.audio.action.PLAY").setPackage(getPackageName());
                        intent.putExtra("com.mivorio.dev86290.app236371.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev86290.app236371.extra.PLAYER_TYPE", 2);
                        int seekToPosition = getSeekPosition();
                        intent.putExtra("com.mivorio.dev86290.app236371.extra.SEEK_TO", seekToPosition);
                        audioCacheService.putInt(currentItem.getUri(), seekToPosition);

                        // If the service is already playing this same file from local storage, the
                        // label says PLAYING rather than STREAMING.
                        if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
                            updateStatusText(CacheItemState.PLAYING);
                        } else {
                            updateStatusText(CacheItemState.STREAMING);
                        }
                        startPlaybackService(intent);
                    } else if (canDownload(currentItem.getUri())) {
                        // User selected play and prefers download before playback. Play-on-download-complete
                        // will be sent to activity.
                        String currentFile = currentItem.getUri();
                        if (currentFile != null && currentFile.length() > 0) {
                            if (StorageUtils.isExternalStorageAvailable()) {
                                audioCacheService.putInt(currentItem.getUri(), getSeekPosition());

                                // Same arguments as the download-and-play context item (id 11). A
                                // false return only shows a toast; the saved position stays
                                // stored.
                                if (!audioCacheService.requestDownload(currentFile, false, true)) {
                                    Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                            }
                       }
                    }
                } else {
                    // All systems are go: Track is already in cache so just play.
                    Intent intent = new Intent("com.mivorio.dev86290.app236371.audio.action.PLAY").setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app236371.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev86290.app236371.extra.PLAYER_TYPE", 2);
                    int seekToPosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev86290.app236371.extra.SEEK_TO", seekToPosition);
                    audioCacheService.putInt(currentItem.getUri(), seekToPosition);
                    // If the service is still streaming this same file, the label stays STREAMING
                    // even though a cached copy now exists.
                    if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                        updateStatusText(CacheItemState.STREAMING);
                    } else {
                        updateStatusText(CacheItemState.PLAYING);
                    }
                    startPlaybackService(intent);
                }
            } else {
                // No access to the audio cache service; inform the user.
                Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
         }
    }
    }

    /**
     * Exactly one of the two buttons is visible. The button container's click listener is switched
     * to match, so tapping it toggles the current state.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (buttonsLayout == null) {
            buttonsLayout = findViewById(R.id.buttons);
        }
        if (buttonsLayout != null) {
            buttonsLayout.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the cache service is bound and the file's state is none of QUEUED,
     * DOWNLOADING, DOWNLOADED or PLAYING. An unbound cache gives false.
     */
    private boolean canDownload(String currentFile) {
        if (this.audioCacheService != null) {
            CacheItemState state = audioCacheService.getState(currentFile);
            if (state != CacheItemState.QUEUED && state != CacheItemState.DOWNLOADING && state != CacheItemState.DOWNLOADED) {
                return state != CacheItemState.PLAYING;
            }
        }
        return false;
    }

    /**
     * The service counts as holding this playlist when Playlist.matches accepts its playlist. The
     * track index is not compared here.
     */
    private boolean isPlaylistInService() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * False when the cache service is unbound, so the cancel commands stay hidden in that case.
     */
    private boolean isQueuedOrDownloading(String currentFile) {
        if (this.audioCacheService != null) {
            CacheItemState state = audioCacheService.getState(currentFile);
            return state == CacheItemState.QUEUED || state == CacheItemState.DOWNLOADING;
        }
        return false;

    }

    /**
     * Stricter than isPlaylistInService: the service must also be positioned on the track shown
     * here.
     */
    private boolean isTrackInService() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
    }

    /**
     * An empty or null name never matches, so a missing current item cannot compare equal to an
     * empty URI.
     */
    final boolean isCurrentFile(String currentFile) {
        return currentFile != null && currentFile.length() > 0 && currentFile.equals(getCurrentFile());
    }

    /**
     * Acts only when the service holds this playlist at this track. PAUSED is written to the cache
     * before the pause intent is sent, so a later status lookup reports it.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex) {
            if (audioCacheService != null) {
                audioCacheService.putItem(getCurrentFile(), CacheItemState.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev86290.app236371.audio.action.PAUSE").setPackage(getPackageName());
            startService(intent);
        }
    }

    final void setStatusText(String string) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText!= null) {
            statusText.setText(string);
        }
    }

    /**
     * Returns milliseconds, because the seek bar maximum is set in milliseconds; with no seek bar
     * it returns 0.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * With the cache unbound, the status line is left unchanged.
     */
    final void refreshCacheStatus(String currentFile) {
        if (audioCacheService != null) {
            CacheItemState state = audioCacheService.getState(currentFile);
            this.updateStatusText(state);
        }
    }

    /**
     * Empty string when there is no playlist or no item at the track index.
     */
    final String getCurrentFile() {
       AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
       return item != null ? item.getUri() : "";
    }

    /**
     * Only a positive saved position moves the bar and the time label. 0 or no entry leaves both
     * as they were.
     */
    final void updateCacheProgress(String currentFile) {
        if (audioCacheService != null) {
            int savedPosition = audioCacheService.getInt(currentFile);
            if (savedPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(savedPosition);
                setCurrentTime(FormatUtils.formatMillis(savedPosition));
            }
        }
    }

    /**
     * Shows "go to current track" only when the service is bound, a track is shown, the service
     * holds this playlist, and the playlist's current index differs from the shown track. The menu
     * is invalidated only when visibility actually changes.
     */
    final void updateGotoTrackItem() {
        if (gotoTrackItem != null) {
            boolean currentVisible = gotoTrackItem.isVisible();
            boolean newVisible = audioService == null || trackIndex == -1 || !isPlaylistInService() ? false : playlist == null || playlist.getCurrentIndex() != trackIndex;
            boolean visibleChanged = currentVisible != newVisible;
            if (visibleChanged) {
                gotoTrackItem.setVisible(newVisible);
                this.invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(time);
        }
    }

    /**
     * Recomputes the visibility of the download, cancel and delete items and invalidates the menu
     * at most once, and only if any of them changed. With no cache service or no playlist, all
     * three are hidden.
     */
    final void updateDownloadItems() {
        boolean invalidateRequired = false;
        if (audioCacheService == null || playlist == null) {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidateRequired = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidateRequired = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidateRequired = true;
            }
        } else {
            String currentFile = getCurrentFile();
            AudioItem item = playlist.getItem(this.trackIndex);
            // Downloading and cancelling make sense only for a remote item that the cache does not
            // report as ready.
            boolean isFileNotReady = item != null && item.isRemote() && !this.audioCacheService.isReady(currentFile);
            if (downloadItem != null) {
                boolean currentVisible = downloadItem.isVisible();
                boolean newVisible = isFileNotReady && canDownload(currentFile);
                if (currentVisible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    invalidateRequired = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean currentVisible = cancelDownloadItem.isVisible();
                // Here the cancel item shows only for DOWNLOADING. onPrepareOptionsMenu also shows
                // it for QUEUED.
                boolean newVisible = isFileNotReady && audioCacheService != null && audioCacheService.getState(currentFile) == CacheItemState.DOWNLOADING;
                if (currentVisible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    invalidateRequired = true;
                }
            }
            if (deleteItem != null) {
                boolean currentVisible = deleteItem.isVisible();
                // Delete follows the cache alone: any file the cache reports as ready can be
                // removed, whether local or remote.
                boolean newVisible = this.audioCacheService.isReady(getCurrentFile());
                if (currentVisible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    invalidateRequired = true;
                }
            }
        }
        if (invalidateRequired) {
            this.invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String time) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(time);
        }
    }

    /**
     * Zeroes the bar and the time label, as loadTrack does when the service reports Stopped.
     */
    final void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Re-finds the seek bar every time instead of using the cached field, then either copies
     * position and duration from the service or falls back to the saved position. It needs a bound
     * service; with audioService null it changes nothing.
     */
    final void syncSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // The service's position applies only when the service is prepared and holds this
            // playlist at this track; otherwise another track's progress would be shown.
            boolean onThisTrack = playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
            boolean servicePrepared = audioService.isPrepared() && onThisTrack;
            if (servicePrepared) {
                // The service reports duration and position in milliseconds, matching the bar's
                // units, so a position of 61000 shows as one minute one second.
                seekBar.setMax(audioService.getDuration());
                int pos = audioService.getPosition();
                if (pos > 0) {
                    seekBar.setProgress(pos);
                    setCurrentTime(FormatUtils.formatMillis(pos));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int dur = audioService.getDuration();
                if (dur > 0) {
                    setTotalTime(FormatUtils.formatMillis(dur));
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    // Posted only while playing, so a paused or stopped service leaves the bar
                    // still.
                    seekBar.postDelayed(positionUpdater, 1000);
                }
            } else {
                // Not prepared or on another track: show the position saved in the cache for the
                // shown item, or zero.
                AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
                if (audioCacheService != null && audioItem != null) {
                    int savedPosition = audioCacheService.getInt(audioItem.getUri());
                    if (savedPosition > 0) {
                        seekBar.setProgress(savedPosition);
                        setCurrentTime(FormatUtils.formatMillis(savedPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // The seek listener is reinstalled on every sync, because the seek bar reference may
            // be a freshly found view.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
            // The pause button shows only when the service is playing this very track.
            updatePlayPauseButtons(audioService.isPlaying() && onThisTrack);
        }
    }

    /**
     * The running flag keeps repeated calls from queueing the blink task twice.
     */
    final void startBlinking() {
        if (!blinkTicker.running) {
            blinkTicker.handler.postDelayed(blinkTicker.task, blinkTicker.interval);
            blinkTicker.running = true;
        }
    }

    /**
     * Removes any pending blink task and makes the current time label visible again, whatever
     * state the blink left it in.
     */
    final void stopBlinking() {
        blinkTicker.handler.removeCallbacks(blinkTicker.task);
        blinkTicker.running = false;
        if (currentTimeText != null) {
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * AppSession runs first, then the screen closes.
     */
    @Override
    public void onBackPressed() {
        // AppSession gets the back press first, then the screen closes.
        AppSession.onBackPressed(this);
        finish();
    }

    /**
     * Called when an item in the context menu is selected.
     *
     * @see #registerForContextMenu
     * @param item The context menu item that was selected.
     * @return boolean Return false to allow normal context menu processing to
     *         proceed, true to consume it here.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The ids 11 to 19 are the ones onCreateContextMenu adds through addMenuItem.
        switch (item.getItemId()) {
            case 11:
                // Download and play: the bound cache gets the request directly; otherwise a
                // DOWNLOAD intent with AUTOPLAY true carries the same request to the cache
                // service.
                if (audioCacheService != null) {
                    audioCacheService.requestDownload(getCurrentFile(),false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app236371.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app236371.extra.AUTOPLAY", true);
                    startService(intent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3581");
                return true;
            case 12:
                // Download only: same two paths as id 11 with autoplay off.
                if (audioCacheService != null) {
                    audioCacheService.requestDownload(getCurrentFile(),false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app236371.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app236371.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case 13:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
                return true;
            // Stream always passes STREAM, whatever mode is set in the preferences.
            case 14:
                playTrack(PlaybackMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3581");
                return true;
            // Generic play follows the mode read from the preferences in onStart.
            case 15:
                playTrack(playbackMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3581");
                return true;
            case 16:
                if (isTrackInService()) {
                    pausePlayback();
                }
                return true;
            case 17:
                if (isPlaylistInService()) {
                    Intent intent = new Intent("com.mivorio.dev86290.app236371.audio.action.STOP").setPackage(getPackageName());
                    startService(intent);
                }
                return true;
            // Rewind seeks the service to 0 and stores 0 for the playlist's current item. The bar
            // is zeroed only when the shown track is the one the service holds, so browsing
            // another track keeps that track's bar.
            case 18:
                if (isPlaylistInService()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem playingItem = playlist.getCurrentItem();
                        if (playingItem != null) {
                            audioCacheService.putInt(playingItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isTrackInService()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            // Delete cached file, either directly through the bound cache or through a DELETE
            // intent when unbound.
            case 19:
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentFile());
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app236371.AudioCache.action.DELETE").setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Called when the activity is first created.
     * <p/>
     * Derived classes should call this method through to the
     * super class's implementation of this method.  If they do not, an exception
     * will be thrown.
     *
     * @param icicle If the activity is being re-initialized after previously
     *               being shut down, contains the data it most recently supplied
     *               in onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle icicle) {
        // Inflates the layout, wires the buttons and their context menus, sets the action bar
        // title, and restores the track index from a saved bundle.
        super.onCreate(icicle);

        // (Re-)inflate the layout
        setContentView(R.layout.podcast_episode_podcast3581);

        Analytics.init(this);

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        // Play, pause and the button container all open the same context menu, which
        // onCreateContextMenu fills.
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsLayout == null) {
            buttonsLayout = findViewById(R.id.buttons);
        }
        if (buttonsLayout != null) {
            registerForContextMenu(buttonsLayout);
        }
        // Finds this screen's index by prefixing each activity_classes entry with the package
        // name: entry "Podcast3581" gives "com.mivorio.dev86290.app236371.Podcast3581". With no
        // match the index stays -1 and the title falls back to app_name.
        if (activityIndex == -1) {
            String[] activityClasses = getResources().getStringArray(R.array.activity_classes);
            String packagePrefix = getPackageName() + ".";
            for (int i = 0, n = activityClasses.length; i < n; i++) {
                String activityClassName = packagePrefix + activityClasses[i];
                if ("com.mivorio.dev86290.app236371.Podcast3581".equals(activityClassName)) {
                    activityIndex = i;
                    break;
                }
            }
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title comes from the activity_classes index when one was found, and from
            // app_name otherwise.
            ActionBarHelper.setDisplayHomeAsUp(actionBar, true);

            if (activityIndex >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, activityIndex));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // A fixed ARGB colour value drawn behind the content.
            frostingView.setBackgroundColor(2134061875);
        }

        // The saved track index is restored even when the playlist is not set yet; onStart then
        // loads it once the playlist has been read from the intent.
        if (icicle != null) {
            trackIndex = icicle.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }

        // Takes both the playlist and the index from the launching intent when a playlist is
        // present but no track has been chosen.
        if (playlist != null && trackIndex == -1) {
            // Activity started from an intent
            Intent intent = getIntent();
            if (intent != null) {
                final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = intent.getParcelableExtra("PLAYLIST");
                loadTrack(trackIndex);
            }
        }
        AppSession.attach(this, null);

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Called when the context menu for this view is being built. It is not
     * safe to hold onto the menu after this method returns.
     *
     * @param menu The context menu that is being built
     * @param v The view for which the context menu is being built
     * @param menuInfo Extra information about the item for which the
     *            context menu should be shown. This information will vary
     *            depending on the class of v.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Items are added only while the cache service is bound and a playlist is present, so
        // without either the menu shows just its header.
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
        menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCacheService != null) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(this.trackIndex);
                    // A remote item the cache cannot play yet offers download, cancel, stream,
                    // pause and stop. Any other item offers play, pause and stop based on the
                    // service.
                    if (audioItem != null && audioItem.isRemote() && !audioCacheService.isReady(getCurrentFile())) {
                        if (canDownload(getCurrentFile())) {
                            addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
                            addMenuItem(menu, 12, R.string.podcast_context_menu_download);
                        }
                        if (isQueuedOrDownloading(getCurrentFile())) {
                            addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
                        }
                        CacheItemState state = getStatusOr(getCurrentFile(), CacheItemState.NONE);
                        // Streaming is offered only when the file is not already streaming,
                        // downloading, downloaded, playing or paused.
                        boolean canStream = audioCacheService != null && state != CacheItemState.STREAMING && state != CacheItemState.DOWNLOADING
                                && state != CacheItemState.DOWNLOADED && state != CacheItemState.PLAYING && state != CacheItemState.PAUSED;
                        if (canStream) {
                            addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
                        }
                        if (isTrackInService() && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                        }
                        if (isTrackInService() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                        }

                    } else {
                        if (audioService != null) {
                            if (!isTrackInService() || !audioService.isPlaying()) {
                                addMenuItem(menu, 15, R.string.podcast_context_menu_play);
                            }
                            if (isTrackInService() && audioService.isPlaying()) {
                                addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                            }
                            if (isTrackInService() && (audioService.isPlaying() || audioService.isPaused())) {
                                addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                            }
                        } else if (!isTrackInService() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.podcast_context_menu_play);
                        }
                    }
                    // Rewind appears once the bar has moved past zero, whether the progress came
                    // from the service or from a saved position.
                    if (seekBar != null && seekBar.getProgress() > 0) {
                        addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
                    }
                    // Delete appears whenever the cache holds a ready copy, in either branch
                    // above.
                    if (audioCacheService.isReady(getCurrentFile())) {
                        addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
                    }
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the About dialog is built here; any other id goes to the superclass.
        switch (id) {
            case ActionBarHelper.DIALOG_ID_ABOUT:
                // The About dialog is built and prepared by DialogHelper.
                return DialogHelper.create(this);
        }
        return super.onCreateDialog(id);
    }

    /**
     * Called when a new option menu is needed for this activity. It is called
     * once, the first time the options menu is displayed.
     *
     * @param menu The options menu in which you place your items.
     * @return boolean You must return true for the menu to be displayed; if you
     *         return false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the episode menu and keeps references to the items whose visibility other
        // methods change. The shared ActionBarHelper items are added after the share item is
        // handled.
        final MenuInflater inflater = getSupportMenuInflater();

        // Inflate the menu to add items to the application's actionbar
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");

                String shareMessage = "";
                String shareVerb =getString(R.string.listening_to);
                String eventTitle = getTitle().toString();

                if (playlist != null) {
                    AudioItem ai = playlist.getItem(trackIndex);
                    if (ai != null) {
                        String trackTitle = ai.getTitle();
                        // The share text starts with the listening_to string and the track title;
                        // artist and album follow in brackets, and the item URI comes last.
                        // Example: title T, artist A, album B, no date gives the listening_to
                        // text, then "T (A, B)" and the URI.
                        shareMessage += shareVerb + " " + trackTitle;

                        String artistName = ai.getArtist();
                        String albumName = ai.getAlbum();
                        String releaseDate = ai.getDate();
                        boolean artistExists = artistName != null && artistName.length() > 0;
                        boolean albumExists = albumName != null && albumName.length() > 0;
                        boolean dateExists = releaseDate != null && releaseDate.length() > 0;

                        if (artistExists || albumExists || dateExists) {
                            shareMessage += " (";
                            if (artistExists) {
                                shareMessage += artistName;
                                if (albumExists) {
                                    shareMessage += ", " + albumName;
                                }
                                if(dateExists) {
                                    Date date = DateParser.parse(releaseDate);
                                    if (date != null) {
                                        String formattedDate = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        shareMessage += ", " + formattedDate;
                                    }
                                }
                            } else if (albumExists) {
                                shareMessage += albumName;
                                if (dateExists) {
                                    Date date = DateParser.parse(releaseDate);
                                    if (date != null) {
                                        String formattedDate = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        shareMessage += ", " + formattedDate;
                                    }
                                }
                            }
                            if (dateExists) {
                                Date date = DateParser.parse(releaseDate);
                                if (date != null) {
                                    String formattedDate = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    shareMessage += formattedDate;
                                }
                            }
                            shareMessage += ")";
                        }
                        shareMessage += " " + ai.getUri();
                    }
                } else {
                    // With no playlist, the share text names the activity title instead of a
                    // track.
                    shareMessage += shareVerb + " " + eventTitle;
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                actionProvider.setShareIntent(shareIntent);

            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Called when the activity is about to be shut down before it is removed
     * from the activity stack.
     */
   @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending blink task so it cannot run after the activity is gone.
        stopBlinking();

        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
   }

    @Override
    protected void onNewIntent(Intent data) {
        // setIntent makes later getIntent calls, as in onStart, see the new extras. A missing
        // playlist keeps the current one, and index -1 leaves the shown track as it is.
        if (data == null) {
            return;
        }
        setIntent(data);
        Playlist playlist = data.getParcelableExtra("PLAYLIST");
        if (playlist != null) {
            this.playlist = playlist;
        }
        int trackIndex = data.getIntExtra("TRACK_INDEX", -1);
        if (trackIndex != -1) {
            loadTrack(trackIndex);
        }
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     *         proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.stop:
                // Stop goes to the service only if it holds this playlist; it is sent without
                // checking the track index.
                if (isPlaylistInService()) {
                    Intent intent = new Intent("com.mivorio.dev86290.app236371.audio.action.STOP").setPackage(getPackageName());
                    startService(intent);
                }
                return true;
            case R.id.preferences:
                // Start the Preferences activity
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;


            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.requestDownload(getCurrentFile(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app236371.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app236371.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
                return true;
            case R.id.goto_current_track:
                if (playlist != null) {
                    // Jumps to the playlist's current index; -1 shows the no-current-track toast
                    // instead.
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (currentTrackIndex != -1) {
                        loadTrack(currentTrackIndex);
                    } else {
                        Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.rewind:
                // Same rewind steps as context item 18.
                if (isPlaylistInService()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem playingItem = playlist.getCurrentItem();
                        if (playingItem != null) {
                            audioCacheService.putInt(playingItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isTrackInService()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentFile());
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app236371.AudioCache.action.DELETE").setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;      
            // Items not handled here go to ActionBarHelper first, and the superclass is asked only
            // if the helper returns false.
            default:
                // Items not handled here go to ActionBarHelper first, then to the superclass.
                result = ActionBarHelper.handleMenuItem(this, item);
                return result || super.onOptionsItemSelected(item);
        }
    }


    /**
     * Called when activity loses focus. It is always called on the UI thread.
     *
     * Derived classes must call through to the super class's implementation
     * of this method. If they do not, an exception will be thrown.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Both session calls run on every pause, suspend before pause.
        AppSession.suspend();
        AppSession.pause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case ActionBarHelper.DIALOG_ID_ABOUT:
                DialogHelper.prepare(dialog);
                break;
        }
    }

    /**
     * Called whenever we call invalidateOptionsMenu()
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Recomputes the visibility of all menu items from the live state each time the menu is
        // prepared, without the change check that updateGotoTrackItem and updateDownloadItems use.
        if (this.gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isServicePlaylist = playlist.matches(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                // Go to current track needs the service to hold this playlist and a current index
                // that is set and differs from the shown track.
                boolean visibleValue = isServicePlaylist && currentTrackIndex != -1 && currentTrackIndex != trackIndex;
                gotoTrackItem.setVisible(visibleValue);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        if (audioCacheService != null && playlist != null) {
            String currentFile = getCurrentFile();
            AudioItem item = playlist.getItem(this.trackIndex);
            boolean isFileNotReady = item != null && item.isRemote() && !this.audioCacheService.isReady(currentFile);
            if (downloadItem != null) {
                downloadItem.setVisible(isFileNotReady && canDownload(currentFile));
            }
            if (cancelDownloadItem != null) {
                // Cancel here covers both QUEUED and DOWNLOADING.
                cancelDownloadItem.setVisible(isFileNotReady && isQueuedOrDownloading(currentFile));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(this.audioCacheService.isReady(getCurrentFile()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * This method is called after {@link #onStart} when the activity is
     * being re-initialized from a previously saved state.
     *
     * @param savedInstanceState the data most recently supplied in {@link #onSaveInstanceState}.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Adds nothing; the track index is already restored in onCreate.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Called when the activity resumes. It is always called on the UI thread.
     *
     * Derived classes must call through to the super class's
     * implementation of this method. If they do not, an exception will be
     * thrown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AppSession.resume(this);
   }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Unlike its "onSaveInstanceState" sibling, this method is only called by the
        // framework when the activity is going to be recreated anyway due to a configuration
        // change such as an orientation change.
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called to retrieve per-instance state from an activity before being
     * killed so that the state can be restored in {@link #onCreate} or
     * {@link #onRestoreInstanceState}.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Call to the base class
        super.onSaveInstanceState(outState);

        // Store UI state to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        // Loads the track, reads the playback mode, binds both services, registers the three
        // receivers, then syncs the bar. Each of these steps is guarded so that a repeated start
        // does not bind or register twice.
        super.onStart();

        AppSession.start();

        // A playlist kept from an earlier start or from onNewIntent wins over the one in the
        // current intent.
        if (playlist == null) {
            playlist = getIntent().getParcelableExtra("PLAYLIST");
        }

        if (playlist != null) {
            // A track index that is already set, for example one restored from the saved bundle,
            // is used before the intent's TRACK_INDEX.
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }
        // Read on every start, so a change made in PodcastPreferences applies on return to this
        // screen.
        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // Binding is asynchronous, so audioService stays null until the connection reports the
        // service; code running before that falls back to the cache or does nothing.
        if (!serviceBound && !serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev86290.app236371.audio.action.START").setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev86290.app236371.extra.PLAYER_TYPE", 2);
            bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound the same way with its own START action and its own flags.
        if (!cacheServiceBound && !cacheServiceBinding) {
            this.cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev86290.app236371.AudioCache.action.START").setPackage(getPackageName());
            bindService(intent, this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Playback broadcasts: state changes, now-playing text, position, track changes and
        // errors.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app236371.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app236371.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev86290.app236371.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev86290.app236371.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev86290.app236371.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new EpisodeAudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        // Downloader broadcasts: finished, progress, cancelled and error.
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app236371.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app236371.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev86290.app236371.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app236371.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.fileDownloaderReceiver = new EpisodeFileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(this.fileDownloaderReceiver, filter);
            }
        }
        // Cache broadcasts: downloaded, status change, already cached, deleted, cancelled and
        // error.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app236371.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioCacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(this.audioCacheReceiver, filter);
            }
        }
        // Runs last, after the receivers are registered. Right after a fresh bind audioService is
        // usually still null, and the call then changes nothing.
        syncSeekBar();

        Analytics.onActivityStart(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        // Saves the cache to its file, unbinds both services, unregisters all three receivers and
        // drops the cached views, so onStart can redo each step from scratch.
        super.onStop();

        if (audioCacheService != null) {
            // Without a bound cache service, the save is requested through a SAVE_CACHE intent
            // carrying the same file name.
            audioCacheService.startSave("Podcast3581_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev86290.app236371.AudioCache.action.SAVE_CACHE").setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev86290.app236371.extra.FILENAME", "Podcast3581_cache.dat");
            startService(intent);
        }
        // Each flag pair and service reference is cleared only after unbinding, so onStart binds
        // again next time.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheReceiver!= null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        // Cleared so that the next start finds these views again instead of reusing stale
        // references.
        statusText = null;
        seekBar = null;
        // Ends the session after everything else has been released.
        AppSession.stop();

        Analytics.onActivityStop(this);
    }

}
