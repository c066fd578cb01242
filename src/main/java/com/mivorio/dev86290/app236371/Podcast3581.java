/*
 * Runs a podcast episode list screen: it shows a playlist in a list view, sends playback commands
 * as intents to an audio service, and asks a cache service to download, cancel, rewind or delete
 * episodes. The playlist is either requested from a playlist-manager service, which loads, expands
 * and saves it under one cache file, or built straight from assets when it cannot be expanded.
 * onStart binds both services and registers broadcast receivers, and onStop undoes all of it, so
 * the service fields may be null whenever the screen is not started. Context menu items carry the
 * tapped row position as their item id and the action as their group id, and onContextItemSelected
 * decodes that pair. Track info loads in the background behind a progress dialog, and its fields
 * survive recreation through the saved instance state.
 */
package com.mivorio.dev86290.app236371;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast3581 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Ids for the showDialog, onCreateDialog and onPrepareDialog mechanism; both callbacks switch
     * on them, so each must stay distinct.
     */
    static final int DIALOG_ID_LOAD_TRACK_INFO = 3;
    private static final int DIALOG_ID_ABOUT = 0;
    static final int DIALOG_ID_TRACK_INFO = 2;
    /**
     * Shared preferences file that holds the repeat mode; the list scroll position, play state and
     * current track are written to the activity's own getPreferences file instead.
     */
    private static final String PREFS_NAME = "com.mivorio.dev86290.app236371.SoundBoardActivity";
    private static final String PREF_KEY_CURRENT_TRACK = "currentTrack";
    private static final String PREF_KEY_PLAY_STATE = "playerState";
    static final String EXTRA_AUTOPLAY = "com.mivorio.dev86290.app236371.extra.AUTOPLAY";
    private static final String PREF_KEY_REPEAT_MODE = "REPEAT_MODE";
    /**
     * File name sent with every LOAD, EXPAND and SAVE request, so the playlist manager loads,
     * expands into and saves one copy of the playlist.
     */
    private static final String PLAYLIST_CACHE_FILENAME = "Podcast3581_playlist.json";
    static final String CACHE_FILENAME = "Podcast3581_cache.dat";
    /**
     * Joined with the playlist name to form the asset path that both expandPlaylist and onCreate
     * hand to PlaylistExpander.
     */
    private static final String ARG_ASSET_PREFIX = "Podcast3581/";
    private static final String ARG_PLAYLIST_NAME = "podcast_playlist_236371_86290_3581";
    private static final String ARG_PLAYLIST_ITEM_CLASS_NAME = "com.mivorio.dev86290.app236371.Podcast3581_Episode";
    /**
     * Keys for the instance state bundle: written in onSaveInstanceState, read back in onCreate,
     * and in onRestoreInstanceState for the list state.
     */
    private static final String KEY_LIST_STATE = "listState";
    private static final String KEY_TRACK_INFO_VISIBLE = "ShowingTrackInfo";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_SHOW_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";
    /**
     * Extras on play intents: the playlist index to start and, when the cache holds a non-negative
     * stored position for the track, the position to seek to.
     */
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app236371.extra.TRACK_INDEX";
    private static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app236371.extra.SEEK_TO";
    /**
     * -1 marks the theme as not yet resolved; onCreate fills it once, and it is reused for theming
     * and for the app name in share text.
     */
    int themeId = -1;
    private PlaybackMode playbackSource = PlaybackMode.STREAM;
    /**
     * One Toast kept by setRepeatMode, so repeated taps on the repeat control update a single
     * message instead of creating a new toast each time.
     */
    private Toast toast = null;
    private boolean playlistExpandable;
    private MenuItem refreshItem;
    /**
     * Set when a refresh spinner is requested before the options menu exists; onCreateOptionsMenu
     * then starts it, and the flag is saved across recreation.
     */
    private boolean startProgressWhenActionReady;
    private boolean showRefreshAction;
    private View trackInfoView;
    private ImageView backgroundView;
    private TextView trackTitleView;
    SeekBar progressBar;
    TextView currentTimeView;
    private String statusText;
    /**
     * Added to every list position to get a playlist index, in context menus and in list clicks;
     * with an offset of 0, row 3 maps to playlist index 3.
     */
    private int playlistOffset;
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume, which then clears it.
     */
    private Parcelable savedListState;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Set by onRetainNonConfigurationInstance during a configuration change and cleared again in
     * onPause.
     */
    private boolean retainingConfig;
    /**
     * A bound flag marks a live connection and a binding flag marks a bindService call that has
     * not connected yet; together they keep onStart and playTrack from binding twice, and onStop
     * clears both after unbinding.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    /**
     * Null until a connection delivers the service; onDestroy and clearCacheState null them again,
     * so every use checks first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    boolean blinkVisible = false;
    /**
     * The playlist shown in the list; it can be null, for example while a manager load has not
     * finished, so every use checks it.
     */
    Playlist playlist;
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Track info dialog contents, kept as fields so onSaveInstanceState can persist them and
     * onPrepareDialog can redraw them after recreation; a null or empty value hides its section.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being loaded: set before the loading dialog shows, read in
     * onPrepareDialog, saved across recreation, and cleared by finishTrackInfoLoad, by a failed
     * asset open or by onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Scroll offset of the track info view, taken from the live view when state is saved and reset
     * to 0 when new info is shown.
     */
    int trackInfoScrollY;
    private boolean shareProviderEnabled = false;
    /**
     * Created with the activity, so it posts to the main thread; used to run track info error
     * handling after onPrepareDialog returns.
     */
    private final Handler mainHandler = new Handler();
    private ProgressTicker blinkTicker = new ProgressTicker(new BlinkRunnable(this));
    Runnable progressUpdater = new ProgressUpdater(this);
    /**
     * The running track info loader, kept so onDestroy can cancel it and finishTrackInfoLoad can
     * drop it.
     */
    Cancelable trackInfoTask;
    /**
     * Cancelled in onStop and in clearCacheState so it never outlives the cache service binding.
     */
    CacheUpdateTask cacheUpdateTask;
    CacheStore cacheStore;

    /* Builds a text describing an audio item, for sharing */
    private String describeItem(AudioItem item) {
        // The text is the listening_to string, the title, an optional parenthesised list of
        // artist, album and formatted date joined by commas, then the URI. For title "Ep 7",
        // artist "Ann", no album and a date, it yields listening_to + " Ep 7 (Ann, <date>) " +
        // URI. A null item gives an empty string.
        String displayText = "";
        if (item != null) {
            String prefix = getString(R.string.listening_to);

            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                prefix += (" " + title);
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getDate();

                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Parentheses appear only when at least one of the three fields is present, and
                // the first present field is written without a leading comma, which is why there
                // are three branches.
                if (haveArtist || haveAlbum || haveYear) {
                    prefix += " (";
                    if (haveArtist) {
                        prefix += artist;
                        if (haveAlbum) {
                            prefix += ", " + album;
                        }
                        if (haveYear) {
                            // The stored date string goes through DateParser and is shown as an
                            // abbreviated date in the device's date format.
                            prefix += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (haveAlbum) {
                        prefix += album;
                        if (haveYear) {
                            prefix += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (haveYear) {
                        prefix += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    prefix += ")";
                }
                // prefix already contains the title at this point, so a space always separates it
                // from the URI.
                if (prefix.length() > 0) {
                    prefix += " ";
                }
                displayText = prefix + item.getUri();
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    displayText = prefix + " " + item.getUri();
                }
            }
        }
        return displayText;
    }

    private void setAsRingtone(int menuItemIndex, int ringtoneType) {
        // Checks run in order: external storage mounted, a playlist attached, a valid index, then
        // not a live stream, and each failure shows its own toast. Only when all pass does
        // SetRingtoneService get the item, the playlist folder and the type; its result comes back
        // through the RINGTONE_SET and ERROR broadcasts registered in onStart.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(menuItemIndex)) {
                    item = playlist.getItem(menuItemIndex);
                }
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        // getRingtoneTypeName throws for any type other than the three
                        // RingtoneManager constants, so every caller must pass one of them.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        Intent svc = new Intent(this, SetRingtoneService.class);
                        svc.putExtra("com.mivorio.dev86290.app236371.SetRingtoneService.AUDIO_ITEM", item);
                        svc.putExtra("com.mivorio.dev86290.app236371.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        svc.putExtra("com.mivorio.dev86290.app236371.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(svc);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    void restoreListView(ListView listView) {
        // The adapter is created once and afterwards only rebound to the current playlist, and to
        // the cache service when it is bound, so the list keeps one adapter across playlist
        // reloads.
        if (listView != null) {
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist, audioCacheService);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }
            // Reads the row index and pixel offset that savePlaylistPosition stored; with nothing
            // saved the list goes to row 0 at offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String repeatModeAnnouncement) {
        // Applies the mode to both the service and the local playlist so they agree whichever one
        // is playing, then stores the enum name under REPEAT_MODE; commit writes synchronously. A
        // null or empty announcement, as the options menu passes, shows no toast.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (repeatModeAnnouncement != null && repeatModeAnnouncement.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(repeatModeAnnouncement);
                toast.show();
            }
        }
    }

    void setTrackTitle(String trackTitle) {
        // statusText is stored even when the view is missing, so onSaveInstanceState can keep it
        // and onCreate can put it back. The view is looked up lazily because onStop and playTrack
        // drop the cached reference.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /* True when the cache service holds a downloaded file for the given URI */
    boolean isDownloaded(String uri) {
        // A URI counts as downloaded only when the cache service is bound, the URI is non-empty
        // and a file exists at the cache path for it; the cache state itself is not consulted.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    private void playTrack(int index) {
        // index is a playlist index, and the item is read through the adapter at the same index,
        // so list positions and playlist indexes must line up.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // The service gets this playlist, is updated and is made active before the play intent
            // is sent, so the track index in the intent refers to this list.
            audioService.setPlaylist(playlist);
            audioService.update();
            audioService.setActive(true);

            Intent svc = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
            svc.putExtra(EXTRA_TRACK_INDEX, index);
            // The cache service keeps an int per URI that serves as the resume position; only a
            // non-negative value is sent. After a Rewind it is 0, so playback starts from the
            // beginning.
            if (audioCacheService != null) {
                int cachedPosition = audioCacheService.getInt(item.getUri());
                if (cachedPosition >= 0) {
                    svc.putExtra(EXTRA_SEEK_TO, cachedPosition);
                }
            }
            startService(svc);
            // Dropped so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // Binds with the play intent when not yet bound; the binding flag stops
            // startAudioService from starting a second bind while this one is pending.
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /* Hands a new playlist to the audio service, keeping the track the service is on selected */
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldList = audioService.getPlaylist();
            if (oldList != null) {
                Playlist.beginMerge();
                // If the service already holds a list that matches the current one, the index
                // search is skipped and only the service's playback state is copied over. A
                // service list that matches neither the current nor the new playlist returns
                // early, leaving the service's playlist as it is.
                if (!oldList.matches(playlist)) {
                    if (!oldList.matches(newPlaylist)) {
                        return;
                    }
                    // The old index is kept only if its item is still the service's current item;
                    // otherwise the current item is looked up in the new list, first as an item
                    // and then by URI. If "ep5.mp3" moved from index 4 to 6 after an expansion,
                    // indexOf or indexOfUri yields 6.
                    int listIndex = oldList.getCurrentIndex();
                    if (listIndex == -1 || !AudioItem.isSame(oldList.getItem(listIndex), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            listIndex = newPlaylist.indexOf(current);
                            if (listIndex == -1) {
                                listIndex = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            listIndex = -1;
                        }
                    }
                    // A result of -1 or one out of range leaves the new list's current index
                    // untouched.
                    if (newPlaylist.isValidIndex(listIndex)) {
                        newPlaylist.setCurrentIndex(listIndex);
                    }
                }
                // The playback state comes from the service, so the new list reflects what is
                // actually playing before it replaces the old one.
                newPlaylist.setPlaylistState(audioService.getPlaylistState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.update();
        }
    }

    private String getRingtoneTypeName(int ringtoneType) {
        // Maps a RingtoneManager type to its display name for toasts; any other value throws
        // IllegalArgumentException.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /* Passes a playlist-expansion request to the Playlist Manager service */
    final void expandPlaylist() {
        // The EXPAND action is addressed to the Podcast3581_PlaylistManager class itself, so the
        // intent reaches that service only.
        Intent svc = new Intent("com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.action.EXPAND", null, this, Podcast3581_PlaylistManager.class);
        // Playlist carrying the asset path and play modes to the PlaylistManager
        Playlist template = new PlaylistExpander(this)
                .setAssetPath(ARG_ASSET_PREFIX + ARG_PLAYLIST_NAME)
                .setUpdateMode(UpdateMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setItemClassName(ARG_PLAYLIST_ITEM_CLASS_NAME)
                .build();
        // The template and the four resource array ids for files, titles, descriptions and track
        // types go to the manager; SAVE_AFTER_EXPANDING asks it to write the result to the cache
        // file, and the refresh spinner shows meanwhile.
        if (template != null) {
            svc.putExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.PLAYLIST", template);
            svc.putExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3581_track_files);
            svc.putExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3581_track_titles);
            svc.putExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3581_track_descriptions);
            svc.putExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3581_track_types);
            svc.putExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.FILENAME", PLAYLIST_CACHE_FILENAME);
            svc.putExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(svc);
            showRefreshIndicator();
        } else {
            // Without a template the list is rebound to the current playlist, so the screen stays
            // usable.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            restoreListView(getListView());
        }
    }

    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void savePlaylistPosition() {
        // Stores the first visible row and its top offset in pixels. When row 5 is scrolled 30
        // pixels above the top, listIndex 5 and listTop -30 are saved, and setSelectionFromTop in
        // restoreListView puts it back exactly. An empty list has no child 0, so the offset is 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null ? 0 : v.getTop());

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);

                // The playlist's playback state name and current index go into the same file; this
                // runs on every pause and before a refresh.
                if (playlist != null) {
                    ed.putString(PREF_KEY_PLAY_STATE, playlist.getPlaybackState().name());
                    ed.putInt(PREF_KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // True only when both exist and the service's playlist matches this one; prev, next,
        // refreshControls and the menus use it to decide between commanding the service and moving
        // the local cursor.
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    private Intent createShareIntent() {
        // Picks the share text from three sources in order: the service's now playing text and
        // current URI while it is active, then a description of the playlist's current item, then
        // the listening_to string with the app name. A now playing text equal to the no_track
        // string is skipped, so an idle service adds only its URI.
        String msg = "";
        String track = null;
        if (audioService != null && audioService.isActive()) {
            track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
                msg += getString(R.string.listening_to);
                msg += (" " + track);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            track = describeItem(playlist.getCurrentItem());
            msg += track;
        }
        if (msg.length() == 0) {
            String appName = ActionBarHelper.getAppName(this, themeId);
            msg = getString(R.string.listening_to);
            msg += " " + appName;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        return intent;
    }

    private void showRefreshIndicator() {
        // The spinner is an action view layout placed on the refresh menu item.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            // The menu item does not exist yet; start the indicator once the options menu is created
            startProgressWhenActionReady = true;
        }
    }

    final void hideRefreshIndicator() {
        // Clears both the spinner and any pending request, so a later onCreateOptionsMenu does not
        // restart it.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }

    /* Asks the PlaylistManager service to save the playlist */
    final void savePlaylist() {
        // The playlist object travels in the intent, so the manager saves it as it stands at this
        // call; onStop sends this only when the list is expandable and no save is running.
        Intent svc = new Intent("com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.action.SAVE", null, this, Podcast3581_PlaylistManager.class);
        svc.putExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.FILENAME", PLAYLIST_CACHE_FILENAME);
        svc.putExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.PLAYLIST", playlist);
        startService(svc);
    }

    final void startAudioService() {

        // Skipped while bound or while a bind is pending, so repeated onStart calls bind once.
        // BIND_AUTO_CREATE creates the service if needed, and the PLAYER_TYPE extra carries the
        // same value the Play button sends.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent svc = new Intent("com.mivorio.dev86290.app236371.audio.action.START").setPackage(getPackageName());
            svc.putExtra("com.mivorio.dev86290.app236371.extra.PLAYER_TYPE", 2);
            bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // AppSession is told before the default handling finishes the activity.
        AppSession.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Each control forwards an action string taken from the audio service itself, and
            // every intent is limited to this package with setPackage.
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The service is handed this playlist and updated before the play intent, so
                    // Play starts this list at its current index, or at 0 when there is no
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.update();
                    Intent svc = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
                    svc.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                    svc.putExtra("com.mivorio.dev86290.app236371.extra.PLAYER_TYPE", 2);
                    startService(svc);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3581");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
                    startService(svc);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                    startService(svc);
                }
            } else if (viewId == R.id.prev) {
                // When the service is playing this list it moves to the previous track itself;
                // otherwise only the local cursor moves and the rows are redrawn to show the new
                // current item. Next below follows the same rule.
                if (isPlayingPlaylist()) {
                    Intent svc = new Intent(audioService.getPreviousAction()).setPackage(getPackageName());
                    startService(svc);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = ((BaseAdapter) getListAdapter());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent svc = new Intent(audioService.getNextAction()).setPackage(getPackageName());
                    startService(svc);
                } else {
                    if (playlist != null) {
                        playlist.next(SkipReason.MANUAL);
                        BaseAdapter adapter = ((BaseAdapter) getListAdapter());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                ShuffleMode shuffle;
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    shuffle = ShuffleMode.SHUFFLE;
                } else {
                    shuffle = ShuffleMode.SEQUENTIAL;
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
                // the new mode; without a playlist the cycle starts from OFF.
                RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeat) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        // Items added in onCreateContextMenu carry the list position as item id and the action as
        // group id; adding playlistOffset turns the position into a playlist index. With an offset
        // of 0, group 12 with id 3 downloads playlist item 3.
        int id = item.getItemId();
        if (id != -1) {
            final int audioListItemId = playlistOffset + id;
            int groupId = item.getGroupId();
            handled = true;
            switch (groupId) {
                // Groups 1 to 3 set the item as ringtone, notification or alarm sound, each behind
                // its own enable flag.
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(audioListItemId, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(audioListItemId, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(audioListItemId, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // Share a description of this track
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioListItem = playlist.getItem(audioListItemId);
                            if (audioListItem != null) {
                                String shareMessage = describeItem(audioListItem);
                                // An empty description, which happens when the item has neither a
                                // title nor a URI, falls back to the listening_to string with the
                                // app name, as createShareIntent does.
                                if (shareMessage.length() == 0) {
                                    String appName = ActionBarHelper.getAppName(this, themeId);
                                    shareMessage = getString(R.string.listening_to);
                                    shareMessage += " " + appName;
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Display the information/description/meta-data for this item
                    if (playlist != null) {
                        AudioItem audioListItem = playlist.getItem(audioListItemId);
                        if (audioListItem != null) {
                            // The item is parked in pendingTrackInfoItem; showing the loading
                            // dialog runs onPrepareDialog, which starts the right loader for it.
                            pendingTrackInfoItem = audioListItem;
                            showDialog(DIALOG_ID_LOAD_TRACK_INFO);
                        }
                    }
                    break;
                case 11: // Download and play
                {
                    if (playlist != null) {
                        AudioItem audioListItem = playlist.getItem(audioListItemId);
                        // Only remote, non-live items can be downloaded. With the cache service
                        // bound the request goes straight to it; otherwise a DOWNLOAD intent
                        // starts the service. The last argument matches the AUTOPLAY extra: true
                        // here, false for plain Download.
                        if (audioListItem != null && audioListItem.isRemote() && !audioListItem.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioListItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev86290.app236371.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                                downloadIntent.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", audioListItem.getUri());
                                downloadIntent.putExtra(EXTRA_AUTOPLAY, true);
                                startService(downloadIntent);
                            }
                            Analytics.trackEvent("Podcast", "Play", "Podcast3581");
                        }
                    }
                    break;
                }
                case 12: // Download
                {
                    if (playlist != null) {
                        AudioItem audioListItem = playlist.getItem(audioListItemId);
                        if (audioListItem != null && audioListItem.isRemote() && !audioListItem.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioListItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev86290.app236371.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                                downloadIntent.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", audioListItem.getUri());
                                downloadIntent.putExtra(EXTRA_AUTOPLAY, false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }
                case 13: // Cancel download
                {
                    // Cancelling needs a bound cache service; without one the request is dropped.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioListItem = playlist.getItem(audioListItemId);
                        if (audioListItem != null) {
                            audioCacheService.cancelDownload(audioListItem.getUri());
                        }
                    }
                    break;
                }
                case 14: // Stream
                {
                    // Stream and Play take the same path through playTrack, which sends any stored
                    // resume position with the play intent.
                    playTrack(audioListItemId);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3581");
                    break;
                }
                case 15: // Play
                {
                    playTrack(audioListItemId);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3581");
                    break;
                }
                case 16: // Pause
                {
                    // Pause and Stop act only on the row the service is currently on within this
                    // playlist; on any other row they do nothing.
                    boolean isPlayingPlaylist = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
                    boolean trackIsFromPlaylist = isPlayingPlaylist && playlist.isCurrentIndex(audioListItemId);
                    if (trackIsFromPlaylist) {
                        // update and setActive run before the action intent, in the same order as
                        // in playTrack.
                        audioService.update();
                        audioService.setActive(true);
                        Intent svc = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
                        startService(svc);
                    }
                    break;
                }
                case 17: // Stop
                {
                    boolean isPlayingPlaylist = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
                    boolean trackIsFromPlaylist = isPlayingPlaylist && playlist.isCurrentIndex(audioListItemId);
                    if (trackIsFromPlaylist) {
                        audioService.update();
                        audioService.setActive(true);
                        Intent svc = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                        startService(svc);
                    }
                    break;
                }
                case 18: // Rewind
                {
                    boolean refresh = false;
                    // For the service's current row the player also seeks to 0; in both branches
                    // the stored position for the URI is reset to 0 and the rows are redrawn so
                    // any position shown resets. With an unbound cache service and a row that is
                    // not current, nothing changes.
                    if (audioService != null && playlist != null) {
                        boolean trackIsFromPlaylist = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(audioListItemId);
                        if (trackIsFromPlaylist) {
                            audioService.update();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getUri(audioListItemId), 0);
                            }
                            refresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getUri(audioListItemId), 0);
                            refresh = true;
                        }
                        if (refresh) {
                            BaseAdapter adapter = ((BaseAdapter) getListAdapter());
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: // Delete
                {
                    if (playlist != null) {
                        AudioItem audioListItem = playlist.getItem(audioListItemId);
                        if (audioListItem != null) {
                            // Removes the cached file, directly through the bound service or
                            // through a DELETE intent when it is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioListItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev86290.app236371.AudioCache.action.DELETE").setPackage(getPackageName());
                                deleteIntent.putExtra("com.mivorio.dev86290.app236371.extra.FROM_URI", audioListItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                }
                default:
                    // Unknown groups go to the superclass, which reports whether it handled the
                    // item; an id of -1 does the same below.
                    return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);
        Analytics.init(this);
        // The theme id is resolved only once; a later onCreate on the same instance keeps the
        // earlier value.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayHomeAsUp(actionBar, false);
            ActionBarHelper.applyTheme(actionBar, themeId);
        }

        ListView listView = getListView();
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);
        int bgColor = 0x7f333333;

        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            frost.setBackgroundColor(bgColor);
        }
        boolean showingAudioItem = false;
        // After recreation the track info fields come back from the bundle; showingAudioItem is
        // true when a load was pending or the info dialog was open.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean(KEY_TRACK_INFO_VISIBLE);
            pendingTrackInfoItem = (AudioItem) icicle.getParcelable(KEY_GETTING_TRACK_INFO);
            showingAudioItem = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = icicle.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = icicle.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = icicle.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = icicle.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = icicle.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = icicle.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = icicle.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = icicle.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenActionReady = icicle.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
            showRefreshAction = icicle.getBoolean(KEY_SHOW_REFRESH_ACTION);
            playlistExpandable = icicle.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }
        // When the manager is not already loading, an expandable playlist is requested from it
        // with a maximum age of one day and the refresh action is shown, while a playlist that
        // cannot be expanded is built from assets at once and put in the list.
        if (!Podcast3581_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                showRefreshAction = true;
                long tooOld = DateUtils.DAY_IN_MILLIS;
                if (showingTrackInfo || showingAudioItem) {
                    // Use a max age of 0 while track info is being shown
                    tooOld = 0L;
                }
                Intent svc = new Intent("com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.action.LOAD", null, this, Podcast3581_PlaylistManager.class);
                svc.putExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.FILENAME", PLAYLIST_CACHE_FILENAME);
                svc.putExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.MAX_AGE_MILLISECS", tooOld);
                startService(svc);
            } else {
                // Built with the same asset path, item class and modes as the template in
                // expandPlaylist, then shown straight away.
                playlist = new PlaylistExpander(this)
                        .setAssetPath(ARG_ASSET_PREFIX + ARG_PLAYLIST_NAME)
                        .setContext(this)
                        .setUpdateMode(UpdateMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setItemClassName(ARG_PLAYLIST_ITEM_CLASS_NAME)
                        .build();
                restoreListView(listView);
            }
        } else {
            // A load is already running, as after a rotation, so no new request is sent; the flags
            // are worked out only on first creation, and the spinner comes back if an expansion is
            // running.
            if (icicle == null) {
                // First time that this activity is being displayed
                playlistExpandable = Playlist.isExpandable(this);
                showRefreshAction = playlistExpandable;
            }
            if (Podcast3581_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        }

        // Hardware volume keys then adjust the music stream even when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AppSession.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
        DisplayHelper.setup(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The row position becomes a playlist index; for an out-of-range row or a missing playlist
        // no header and no items are added.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listItemIndex = info.position;
        final int audioListItemIndex = playlistOffset + listItemIndex;
        if (playlist != null && playlist.isValidIndex(audioListItemIndex)) {
            AudioItem item = playlist.getItem(audioListItemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Only provide playback and download options if a cache service exists
            if (audioCacheService != null) {
                // Remote items not yet ready in the cache get download-style options; local files
                // and cached items get the plain play options in the else branch.
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isReady(item.getUri())) {
                    // Remote item that has not been downloaded yet
                    String audioUri = item.getUri();
                    boolean offerDownload = false;
                    if (audioCacheService != null) {
                        CacheItemState cachedState = audioCacheService.getState(audioUri);
                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing in the cache; Download and Play is also withheld while it
                        // streams.
                        offerDownload = CacheItemState.QUEUED != cachedState &&
                                CacheItemState.DOWNLOADING != cachedState &&
                                CacheItemState.DOWNLOADED != cachedState &&
                                CacheItemState.PLAYING != cachedState;
                    }
                    if (offerDownload) {
                        CacheItemState cachedState = audioCacheService.getState(item.getUri());
                        boolean offerDownloadAndPlay = CacheItemState.STREAMING != cachedState;
                        if (offerDownloadAndPlay) {
                            String label = getString(R.string.podcast_context_menu_download_and_play);
                            menu.add(11, info.position, 0, label);
                        }
                        String label = getString(R.string.podcast_context_menu_download);
                        menu.add(12, info.position, 0, label);
                    }
                    // Only show "Cancel Download" if currently downloading
                    audioUri = item.getUri();
                    boolean offerCancelDownload = audioCacheService != null && audioCacheService.getState(audioUri) == CacheItemState.DOWNLOADING;
                    if (offerCancelDownload) {
                        String label = getString(R.string.podcast_context_menu_cancel_download);
                        menu.add(13, info.position, 0, label);
                    }
                    audioUri = item.getUri();
                    boolean offerStream = false;
                    if (audioCacheService != null) {
                        CacheItemState cachedState = audioCacheService.getState(audioUri);
                        // Stream is offered in nearly the same states as Download, except that a
                        // queued item can still be streamed and a streaming one cannot.
                        offerStream = CacheItemState.STREAMING != cachedState &&
                                CacheItemState.DOWNLOADING != cachedState &&
                                CacheItemState.DOWNLOADED != cachedState &&
                                CacheItemState.PLAYING != cachedState;
                    }
                    if (offerStream) {
                        String label = getString(R.string.podcast_context_menu_stream);
                        menu.add(14, info.position, 0, label);
                    }

                    // Pause needs the service to be playing this row, and Stop also shows while it
                    // is paused. Rewind shows for the current row once the service position is
                    // above 0, or for any other row whose stored resume position is above 0.
                    boolean isPlayingPlaylist = audioService != null && playlist.matches(audioService.getPlaylist());
                    boolean trackIsFromPlaylist = isPlayingPlaylist && playlist.isCurrentIndex(audioListItemIndex);
                    if (trackIsFromPlaylist && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, getString(R.string.podcast_context_menu_pause));
                    }
                    if (trackIsFromPlaylist && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, getString(R.string.podcast_context_menu_stop));
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, getString(R.string.podcast_context_menu_rewind));
                        }
                    } else if (audioCacheService.getInt(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, getString(R.string.podcast_context_menu_rewind));
                    }
                } else {
                    boolean isPlayingPlaylist = audioService != null && playlist.matches(audioService.getPlaylist());
                    boolean trackIsFromPlaylist = isPlayingPlaylist && playlist.isCurrentIndex(audioListItemIndex);
                    // Here the playlist's own playback state decides: Play unless this row is
                    // current and Playing, Pause while Playing or Preparing, Stop unless Stopped,
                    // and Rewind by the same position rules as above.
                    PlaybackState currentState = playlist.getPlaybackState();
                    if (!trackIsFromPlaylist || currentState != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, getString(R.string.podcast_context_menu_play));
                    }
                    if (trackIsFromPlaylist) {
                        if (currentState == PlaybackState.Playing || currentState == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, getString(R.string.podcast_context_menu_pause));
                        }
                        if (currentState != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, getString(R.string.podcast_context_menu_stop));
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, getString(R.string.podcast_context_menu_rewind));
                        }
                    } else if (audioCacheService.getInt(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, getString(R.string.podcast_context_menu_rewind));
                    }

                    // Only provide the "Delete" option if the item has been downloaded
                    if (item != null && audioCacheService.isReady(item.getUri())) {
                        String label = getString(R.string.podcast_context_menu_delete);
                        menu.add(19, info.position, 0, label);
                    }
                }
            }
            // Track info and Share are added for every valid row, whatever the cache state and
            // even when the cache service is not bound.
            menu.add(6, info.position, 0, getString(R.string.track_info_dialog_title));
            // Provide share facility
            if (shareEnabled) {
                String label = getString(R.string.audio_context_menu_share);
                menu.add(4, info.position, 0, label);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // The framework builds each dialog once and reuses it, and per-show content is filled in
        // onPrepareDialog, which is why the inflated trackInfoView is kept in a field.
        switch (id) {
            case DIALOG_ID_ABOUT: {
                dialog = DialogHelper.create(this);
                break;
            }
            case DIALOG_ID_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new InfoDialogOkListener(this))
                        .setOnCancelListener(new InfoDialogCancelListener(this))
                        .create();
                break;
            }
            case DIALOG_ID_LOAD_TRACK_INFO: {
                // The indeterminate progress dialog only shows a message; the loading starts in
                // onPrepareDialog, and cancelling is handled by ProgressDialogCancelListener.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressDialogCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // The share action provider is used only when shareProviderEnabled is set, and it starts
        // false; otherwise the share item is removed from the menu.
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        // The refresh item reference is kept only while the action is shown, and a spinner
        // requested before the menu existed is started now.
        if (showRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showRefreshIndicator();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running track info loader so its result does not reach a destroyed activity,
        // then drops the service and image references.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the episode screen for the tapped item with the whole playlist;
        // FLAG_ACTIVITY_CLEAR_TOP brings back an episode screen already in the task instead of
        // stacking another one.
        int index = playlistOffset + position;
        if (index >= 0) {
            Intent intent = new Intent(this, Podcast3581_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items left unhandled go on to ActionBarHelper and then to the superclass, in that order.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                    startService(svc);
                }
                handled = true;
                break;
            }
            case R.id.preferences: {
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first so restoreListView can return to it after the
                // playlist is expanded.
                savePlaylistPosition();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast3581");
                // Refresh is logged twice, once with this playlist's label and once without a
                // label.
                Analytics.trackEvent("Podcast", "Refresh", null);
                handled = true;
                break;
            }
            case R.id.share: {
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on:
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffle;
                if (item.getItemId() == R.id.shuffle_mode_on) {
                    shuffle = ShuffleMode.SHUFFLE;
                } else {
                    shuffle = ShuffleMode.SEQUENTIAL;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    // Menu repeat choices pass no announcement, so no toast shows, and they count
                    // as handled only when a playlist exists.
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                // The same check onPrepareOptionsMenu uses to show this item: the service must be
                // playing this list and a current index must exist.
                if (playlist != null && audioService != null) {
                    boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    if (isPlayingPlaylist && trackIndex != -1) {
                        Intent intent = new Intent(this, Podcast3581_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        intent.putExtra("PLAYLIST", playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            default: {
                break;
            }
        }
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scroll position and playback index are saved on every pause; retainingConfig is
        // reset here and set again by onRetainNonConfigurationInstance during a configuration
        // change.
        savePlaylistPosition();
        AppSession.suspend();
        AppSession.pause();
        retainingConfig = false;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_ID_TRACK_INFO) {
            // Set any fields we want to change on the View
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.no_title));
                    }
                }

                View header = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the view is laid out;
                            // ScrollToRunnable gets the activity, where trackInfoScrollY holds the
                            // position saved before recreation.
                            scrollView.post(new ScrollToRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_ID_LOAD_TRACK_INFO) {
            // Preparing the loading dialog starts the loader: a stream loader for live streams, a
            // metadata task on an asset file descriptor for assets, and a remote loader otherwise.
            // Each task goes into trackInfoTask so onDestroy can cancel it.
            if (pendingTrackInfoItem != null) {
                AudioItem item = pendingTrackInfoItem;
                if (item.getSourceType().isLiveStream()) {
                    TrackInfoCallback infoCallback = new TrackInfoCallback(this, item);
                    StreamTrackInfoLoader streamLoader = new StreamTrackInfoLoader(infoCallback);
                    trackInfoTask = streamLoader;
                    streamLoader.execute(item.getUri());
                } else {
                    TrackInfoResultHandler callback = new TrackInfoResultHandler(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
                        trackInfoTask = metadataLoadTask;
                        try {
                            // For assets the playlist folder goes in front of the URI: folder
                            // "audio" and URI "ep1.mp3" open "audio/ep1.mp3"; an empty folder
                            // leaves the URI as the path.
                            String audioPath = item.getUri();
                            String folder = playlist.getFolder();
                            if (folder != null && !"".equals(folder)) {
                                audioPath = folder + "/" + audioPath;
                            }
                            AssetFileDescriptor audioFd = getAssets().openFd(audioPath);
                            metadataLoadTask.execute(new AssetFileDescriptor[] {audioFd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackInfoErrorPoster(this, item));
                            }
                        }
                    } else {
                        RemoteTrackInfoLoader remoteLoader = new RemoteTrackInfoLoader(callback);
                        trackInfoTask = remoteLoader;
                        remoteLoader.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item, TrackInfoNullPoster is posted in the same way and the
                // failure is logged.
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoNullPoster(this));
                }
                Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ID_ABOUT) {
            DialogHelper.prepare(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide the "go to current track" menu item when no track index has been recorded
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        // It follows the goto_current_track handler: visible only when the service is playing this
        // playlist and a current index exists.
        if (menuItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                menuItem.setVisible(isPlayingPlaylist && trackIndex != -1);
            } else {
                menuItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is only stored here; onResume applies it and then clears it, so it is
        // applied once.
        savedListState = state.getParcelable(KEY_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        AppSession.resume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; the next onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in savedListState. The track info scroll offset is read from
        // the live view only while that dialog shows; otherwise no offset is saved and onCreate
        // reads 0.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable(KEY_LIST_STATE, savedListState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingTrackInfoItem);
        }
        outState.putBoolean(KEY_TRACK_INFO_VISIBLE, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, startProgressWhenActionReady);
        outState.putBoolean(KEY_SHOW_REFRESH_ACTION, showRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AppSession.start();
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
        // The playback mode preference is read on each start, so a change made in
        // PodcastPreferences takes effect on return.
        playbackSource = PodcastPreferences.getPlaybackMode(this);
        startAudioService();

        // The cache service is bound like the audio service, with a pending flag that blocks a
        // second bind.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent cacheStartIntent = new Intent("com.mivorio.dev86290.app236371.AudioCache.action.START").setPackage(getPackageName());
            bindService(cacheStartIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null; onStop unregisters and nulls
        // all four, so registrations stay paired with starts.
        if (audioCacheReceiver == null) {
            // Cache broadcasts for downloads, status changes, items already in cache, deletions,
            // loads, cancels and errors.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app236371.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev86290.app236371.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, intentFilter);
            }
        }
        if (audioServiceReceiver == null) {
            // Audio service broadcasts for state, now playing text, position, track changes and
            // errors.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app236371.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev86290.app236371.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev86290.app236371.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev86290.app236371.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev86290.app236371.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app236371.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev86290.app236371.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            // Playlist manager results: loaded, not loaded, saved, expanded and errors.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
        Analytics.onActivityStart(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A background save of the expandable playlist is requested unless one is already running.
        if (playlistExpandable && !Podcast3581_PlaylistManager.isSaving(this)) {
            savePlaylist(); // Save playlist in background
        }
        // The cache update task is cancelled before the cache service it works with is unbound.
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }
        // The adapter's cache listener is removed before the cache service is unbound.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setCacheListener(null);
        }
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // View references are dropped and looked up again after a restart; hideRefreshIndicator
        // also clears any deferred spinner request.
        trackTitleView = null;
        progressBar = null;
        hideRefreshIndicator();
        AppSession.stop();
        Analytics.onActivityStop(this);
    }

    /* Ends a track info load: its task and pending item are done with. */
    static void finishTrackInfoLoad(Podcast3581 podcast) {
        podcast.trackInfoTask = null;
        podcast.pendingTrackInfoItem = null;
    }

    /* Clears the track info shown before. */
    static void resetTrackInfo(Podcast3581 podcast) {
        // With showingTrackInfo cleared, onPrepareDialog skips filling the view, and the nulled
        // fields keep old values out of the next saved state.
        podcast.showingTrackInfo = false;
        podcast.trackInfoTitle = null;
        podcast.trackInfoArtist = null;
        podcast.trackInfoAlbum = null;
        podcast.trackInfoYear = null;
        podcast.trackInfoShoutcast = null;
        podcast.trackInfoDescription = null;
    }

    /* New track info is shown from the top of the info view. */
    static void updateTrackInfoView(Podcast3581 podcast) {
        // Both the stored offset and the view go back to the top.
        podcast.trackInfoScrollY = 0;
        if (podcast.trackInfoView != null) {
            View scrollView = podcast.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollView.scrollTo(0, 0);
            }
        }
    }

    /* Index of the list's current track, as refreshControls last saw it; -1 before any. */
    private static int currentTrackIndex = -1;

    static int getCurrentTrackIndex() {
        // Static, so it reflects the last refreshControls call on any instance.
        return currentTrackIndex;
    }

    /* Called when the service's playlist may have changed; the list keeps no state of its own
       to refresh here, so the state is picked up by the next refreshControls. */
    static void refreshPlaylistState() {
    }

    /* Brings the list screen in line with the bound services: the current track, the now
       playing text and the rows' states. */
    static void refreshControls(Podcast3581 podcast) {
        // The current index is recorded first; the now playing text replaces the title only when
        // the service is playing this list, and all rows are redrawn either way.
        currentTrackIndex = podcast.playlist != null ? podcast.playlist.getCurrentIndex() : -1;
        if (podcast.isPlayingPlaylist()) {
            podcast.setTrackTitle(podcast.audioService.getNowPlayingText());
        }
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /* The cache service is gone: drop it and stop reconciling its entries. */
    static void clearCacheState(Podcast3581 podcast) {
        // With the field null, the context menu drops its playback and download options until the
        // service binds again.
        podcast.audioCacheService = null;
        if (podcast.cacheUpdateTask != null) {
            podcast.cacheUpdateTask.cancel(true);
            podcast.cacheUpdateTask = null;
        }
    }

    static void setCurrentTime(Podcast3581 podcast, String text) {
        // The time view is looked up once and kept; if the layout has no such view, the text is
        // dropped.
        if (podcast.currentTimeView == null) {
            podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
        }
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setText(text);
        }
    }
}
