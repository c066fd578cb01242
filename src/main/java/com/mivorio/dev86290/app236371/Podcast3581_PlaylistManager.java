/*
 * Loads a playlist from a private cache file, expands a placeholder playlist into full tracks from
 * string-array resources, and saves playlists back to disk, reporting each outcome as a broadcast
 * in CATEGORY_DEFAULT. onHandleIntent runs queued intents one at a time on the IntentService
 * worker thread. onStartCommand sees each intent as it arrives, so it can act on a cancel request
 * at once by setting the volatile cancelled flag and cancelling the current cacheFile and
 * expander. Each status change is written both to the status field and to a private
 * SharedPreferences entry, which the static isLoading, isExpanding and isSaving helpers read
 * through a passed-in context. An expand request can go on to save its result when the intent asks
 * for it.
 */
package com.mivorio.dev86290.app236371;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3581_PlaylistManager extends IntentService {
	
	/**
	 * The preferences file written by setStatus and read by readStatus; both must use this same
	 * name for the static status queries to see the service's progress.
	 */
	private static final String SHARED_PREFS_NAME = 
			"com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager";
	private static final String SHARED_PREFS_KEY_STATUS = "STATUS";
	
	private static final String BROADCAST_ERROR = 
			"com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_LOADED = 
			"com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_NOT_LOADED = 
			"com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_EXPANDED = 
			"com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_SAVED = 
			"com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * Intercepted in onStartCommand before it is queued; when it later reaches onHandleIntent it
	 * matches an empty branch.
	 */
	public static final String ACTION_CANCEL_EXPANDING = 
			"com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.action.CANCEL";	
	public static final String ACTION_EXPAND_PLAYLIST = 
			"com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.action.EXPAND";
	
	public static final String ACTION_LOAD_PLAYLIST = 
			"com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE_PLAYLIST = 
			"com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.action.SAVE";
	
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev86290.app236371.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_FILENAME = 
			"com.mivorio.dev86290.app236371.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev86290.app236371.PlaylistManager.extra.FILES_RES_ID";
	
	/**
	 * Zero or negative disables the age check in loadPlaylist; when absent, the load action uses
	 * one day.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.mivorio.dev86290.app236371.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	public static final String EXTRA_PLAYLIST = 
			"com.mivorio.dev86290.app236371.PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_PLAYLIST_ID = 
			"com.mivorio.dev86290.app236371.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Honoured only when EXTRA_FILENAME is not the empty string; a missing filename still leaves
	 * the flag set, and savePlaylist then reports ERROR_SAVING.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev86290.app236371.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_STATUS = 
			"com.mivorio.dev86290.app236371.PlaylistManager.extra.STATUS";
	
	public static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev86290.app236371.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev86290.app236371.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistFile cacheFile;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a cancel request and never cleared in this class, so later intents handled by
	 * the same instance also see it as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Podcast3581_PlaylistManager() {
		super("Podcast3581_PlaylistManager");
	}
	
	/**
	 * Returns a playlist only when the file loads without cancellation or error and is young
	 * enough, with status FRESH; otherwise returns null with STALE, NOT_FOUND or ERROR_LOADING. A
	 * cancelled or errored load that throws nothing leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		
		cacheFile = new PlaylistFile();
		if (cacheFile != null) {
			try {
				// Taken before the load, so the time spent reading is not counted in the age.
				long timeNow = System.currentTimeMillis();
				cacheFile.load(this, filename);
				if (!cacheFile.isCancelled() && cacheFile.state != TaskState.ERROR) {
					long fileAge = timeNow - cacheFile.timestamp;
					// Example: with a max age of 86,400,000 ms and a file written two hours ago,
					// fileAge is 7,200,000 and the cache is FRESH. A timestamp in the future gives
					// a negative age and counts as STALE.
					if (maxAgeMilliSecs <= 0 || (fileAge >= 0 && fileAge <= maxAgeMilliSecs)) {
						// load playlist from file cache
						playlist = new Playlist(cacheFile, this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						// playlist needs to be recreated
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * On success sets SAVED and broadcasts the filename. A null playlist, a null or empty
	 * filename, or any IOException ends at the shared ERROR_SAVING path below.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename !=null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			cacheFile = new PlaylistFile(playlist);
			try {
				if (cacheFile != null) {
					cacheFile.state = TaskState.RUNNING;
					DataOutputStream cacheStream=null;
					try {
						// MODE_PRIVATE replaces any existing file of the same name.
						cacheStream = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
						cacheFile.write(cacheStream);
						cacheFile.state = TaskState.DONE;
					} catch (IOException e) {
						cacheFile.state = TaskState.ERROR;
						// Rethrown after marking the task failed, so the finally block still
						// closes the stream and the outer catch sends the error broadcast.
						throw e;
					} finally {
						if (cacheStream!=null) {
							try {
								// Flush sits in its own try so close runs even when flush throws;
								// that exception then reaches the outer catch.
								cacheStream.flush();
							} finally {
								cacheStream.close();
							}
						}
					}
					
					// notify listeners that playlist has been saved to disk
					setStatus(PlaylistStatus.SAVED);
					Intent i = new Intent();
					i.setAction(BROADCAST_SAVED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(i);
				}
				// Reached only without an exception, and it skips the error reporting below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit writes synchronously, so readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(SHARED_PREFS_KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Puts the current status field into the broadcast, so callers set the status before calling
	 * this.
	 */
	private void broadcastError(String filename, String playlistId) {
		// notify listeners that an error occurred
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(i);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading here and as saving in isSaving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (settings != null && settings.contains(SHARED_PREFS_KEY_STATUS)) {
			String statusName = settings.getString(SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			// The stored name must match a PlaylistStatus constant, since valueOf throws otherwise.
			status = PlaylistStatus.valueOf(statusName);
		}
		
		return status;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// cancel pending or running file work unless the playlist is being saved

		if (status != PlaylistStatus.SAVING && cacheFile!=null && (cacheFile.state == TaskState.PENDING || cacheFile.state == TaskState.RUNNING) ) {
			cacheFile.state = TaskState.CANCELLED;
		}
		if (expander!=null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// The load may be cancelled from onStartCommand while it runs, so the flag,
					// the cache file and the expander are all checked before any result is
					// reported.
					if (!cancelled && (cacheFile == null || !cacheFile.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {							
							// notify listeners when playlist is loaded from disk
							Intent i = new Intent();
							i.setAction(BROADCAST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra(EXTRA_PLAYLIST, playlist);
							i.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(i);
						}
						else {
							// let listeners know that playlist wasn't loaded from disk,
							// e.g. because the cached file is missing or too old
							Intent i = new Intent();
							i.setAction(BROADCAST_NOT_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra(EXTRA_STATUS, status.name());
							i.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(i);
						}
					}
					else {
						// Overrides any FRESH or STALE status that loadPlaylist set before the
						// cancel arrived.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					// Reached for a null or empty filename; a null filename is left out of the
					// error broadcast.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist dummySource = intent.getParcelableExtra(EXTRA_PLAYLIST);
				
				Playlist expandedPlaylist = null;
				String filename = null;
				
				if (dummySource != null) {
					// Xml resource preparation
					String playlistId = dummySource.getId();
					Resources resources = null;
					String[] arFilenames = null;
					String[] arTitles = null;
					String[] arDescriptions = null;
					String[] arTrackTypes = null;
					
					// All four ids default to 0, and Resources.getStringArray throws
					// Resources.NotFoundException for an id it cannot find, so callers must supply
					// every id.
					int res_filenames_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int res_titles_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int res_descriptions_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int res_track_types_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Example: a missing filename gives null, !"".equals(null) is true, so the
					// flag alone decides; an empty filename turns saving off.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
								
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, dummySource.getId());
					}
					else if (dummySource != null) {
						resources = getResources();
						if (resources != null) {
							// Stored in the field before expand runs, so a cancel request handled
							// on the main thread can stop it partway through.
							expander = new PlaylistExpander(dummySource.getId(), dummySource.getTitle());
							if (expander!=null) {
								arFilenames = resources.getStringArray(res_filenames_id);
								arTitles = resources.getStringArray(res_titles_id);
								arDescriptions = resources.getStringArray(res_descriptions_id);
								arTrackTypes = resources.getStringArray(res_track_types_id);
								expandedPlaylist = expander
										.setDescription(dummySource.getDescription())
										.setAuthor(dummySource.getAuthor())
										.setArtwork(dummySource.getArtwork())
										.setCategory(dummySource.getCategory())
										.setTracks(arFilenames, arTitles, arDescriptions, arTrackTypes)
										.expand();
							}
						}
					}
					
					// Checked before the result, so a cancelled expansion is reported as cancelled
					// even when expand returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// notify listeners that playlist is expanded
						Intent i = new Intent();
						i.setAction(BROADCAST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
						i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
						sendBroadcast(i);
						if (saveAfterExpanding && !"".equals(filename)) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// No placeholder playlist was supplied, so the error carries no id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL_EXPANDING.equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, while onHandleIntent may still be busy with
	 * an earlier one. stopSelf asks the service to stop, which leads to onDestroy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// handle cancel requests right away, since onHandleIntent()
		// only runs after all previous intents have been processed
		if (intent != null && ACTION_CANCEL_EXPANDING.equals(intent.getAction())) {
			cancelled = true;
			if (cacheFile != null) {
				cacheFile.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		
		// The superclass queues every intent, including the cancel request, for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
