/*
 * Downloads one URL per queued intent to a file or directory on the worker thread of an
 * IntentService, and reports each stage as a broadcast carrying the source URL. A CANCEL intent is
 * acted on at once in onStartCommand on the main thread. That sets the shared volatile cancelled
 * flag and the same flag on the current DownloadCallback, and onHandleIntent skips the CANCEL when
 * its turn comes. For other intents onHandleIntent reads the extras and calls downloadFile, which
 * holds a Wi-Fi lock while Downloader.download runs, then sends CANCELLED or DOWNLOADED. The
 * nested Action and Extra classes hold the action and extra names that senders and receivers must
 * share.
 */
package com.mivorio.dev86290.app236371;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	
	/**
	 * Written on the main thread by onStartCommand and onDestroy and read on the worker thread,
	 * hence volatile; reset to false at the start of each handled download intent.
	 */
	private volatile boolean cancelled;
	/**
	 * URI of the intent being handled; onStartCommand compares a CANCEL's FROM_URI against it and
	 * puts it in the CANCELLED broadcast.
	 */
	private volatile String downloadUri;
	/**
	 * Replaced for each download so a cancel can reach the callback Downloader.download is using;
	 * it stays set after that download ends.
	 */
	volatile DownloadCallback progressListener;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns the target file on success or when an existing file is kept, and null for null
	 * arguments or an IOException, which is also sent as an ERROR broadcast.
	 */
	private File downloadFile(String uri, String savePath,
			String acceptHeaderValue, Collection unacceptableMimeTypes,
			boolean alwaysDownload) {
		
		if (uri == null || savePath == null)
			return null;
		
		WifiManager wm = null;		
		WifiManager.WifiLock wlock = null;
		File toFile = new File(savePath);
		File file = null;
		
		try
		{
			if (toFile.isDirectory()) {
				// If we have been given a directory, work out the filename and
				// append that
				String filename = URLUtil.guessFileName(uri, null, null);
				// guessFileName builds a name from the URL; a null name becomes an
				// IllegalArgumentException, which the IOException catch below does not take, so it
				// propagates out of this method.
				if (filename != null)
					toFile = new File(toFile, filename);
				else
					throw new IllegalArgumentException(
							"Could not determine filename.");
			}
	
			// With OVERWRITE false an existing file is returned at once, with no Wi-Fi lock, no
			// DOWNLOADING broadcast and no transfer; onHandleIntent still reports it as
			// DOWNLOADED.
			if (!alwaysDownload && toFile.exists())
				return toFile;
			
			wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wlock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
			if (wlock != null)
			{
				// Not reference counted, so the single release in finally frees it.
				wlock.setReferenceCounted(false);
				try
				{
					wlock.acquire();
				}
				catch (java.lang.UnsupportedOperationException e)
				{
					// If the platform refuses the lock it is only logged and the download goes on
					// without it.
					e.printStackTrace();
				}
			}
	
			
			// The resolved absolute path, not the caller's directory, is what DOWNLOADING reports.
			savePath = toFile.getAbsolutePath();
			
			Intent i = new Intent();
			i.setAction(Action.DOWNLOADING);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra(Extra.FROM_URI, uri);
			i.putExtra(Extra.TO_PATH, savePath);
			sendBroadcast(i);
	
			progressListener = new DownloadCallback(this, uri); 
			// A CANCEL that came before the callback existed still stops this download.
			progressListener.cancelled = cancelled;
			Downloader.download(uri, toFile, acceptHeaderValue, unacceptableMimeTypes, progressListener);
			file = toFile;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			broadcastError(uri, e.getMessage());
		}
		finally
		{
			// The early return for an existing file also passes through here with wlock still
			// null; isHeld skips a lock that was never acquired.
			if( wlock != null && wlock.isHeld() ) {
				wlock.release();
			}
		}

		return file;
	}

	private void broadcastCancelled(String fromUri) {
		Intent i = new Intent();
		i.setAction(Action.CANCELLED);
		i.putExtra(Extra.FROM_URI, fromUri);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(i);		
	}

	private void broadcastError(String uri, String message) {
		Intent i = new Intent();
		i.setAction(Action.ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(Extra.FROM_URI, uri);
		i.putExtra(Extra.ERROR_MESSAGE, message);
		sendBroadcast(i);		
	}

	final void broadcastProgress(String uri, long progress, long max) {
		Intent i = new Intent();
		i.setAction(Action.PROGRESS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(Extra.FROM_URI, uri);
		i.putExtra(Extra.PROGRESS_BYTES, progress);
		i.putExtra(Extra.TOTAL_BYTES, max);
		sendBroadcast(i);
	}

	@Override
	public void onDestroy() {
		// Marks a running download as cancelled when the service is torn down.
		cancelled = true;
		if (progressListener != null)
			progressListener.cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A CANCEL was handled in onStartCommand; it has nothing to download.
		if (Action.CANCEL.equals(intent.getAction()))
			return;

		// A CANCEL stops only the download that was current; the queued ones still run.
		cancelled = false;
		downloadUri = intent
				.getStringExtra(FileDownloader.Extra.FROM_URI);
		String toPath = intent
				.getStringExtra(FileDownloader.Extra.TO_PATH);
		String acceptHeaderValue = intent
				.getStringExtra(FileDownloader.Extra.ACCEPT_HEADER);
		ArrayList<String> unacceptableMimeTypes = intent
				.getStringArrayListExtra(FileDownloader.Extra.UNACCEPTABLE_MIME_TYPES);
		// OVERWRITE defaults to true, so the file is fetched again unless the caller passes false.
		boolean alwaysDownload = intent.getBooleanExtra(
				FileDownloader.Extra.OVERWRITE, true);

		if (downloadUri == null || toPath == null) {
			broadcastError(downloadUri, "Invalid Parameters");
			return;
		}

		File outFile = downloadFile(downloadUri, toPath,
				acceptHeaderValue, unacceptableMimeTypes, alwaysDownload);

		if (cancelled) {
			broadcastCancelled(downloadUri);
			return;
		}

		if (outFile != null) {
			boolean autoplay = intent.getBooleanExtra(Extra.AUTOPLAY, false);
			// Notify that the file has been downloaded
			String uri = downloadUri;
			String filePath = outFile.getAbsolutePath();

			Intent i = new Intent();
			i.setAction(Action.DOWNLOADED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra(Extra.FROM_URI, uri);
			i.putExtra(Extra.TO_PATH, filePath);
			i.putExtra(Extra.AUTOPLAY, autoplay);
			sendBroadcast(i);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(Action.CANCEL)) {
					String uri = intent.getStringExtra(
							FileDownloader.Extra.FROM_URI);
					boolean cancel = false;
					if (uri == null) {
						cancel = true;
					} else if (uri.length() > 0 && uri.equals(downloadUri)) {
						cancel = true;
					}
					if (cancel) {
						cancelled = true;
						if(progressListener != null)							
							progressListener.cancelled = true;
						broadcastCancelled(downloadUri);
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * CANCEL is the one action this service receives; the other names are broadcasts it sends.
	 */
	public static final class Action {
		public static final String CANCEL = "com.mivorio.dev86290.app236371.FileDownloader.action.CANCEL";
		public static final String PROGRESS = "com.mivorio.dev86290.app236371.FileDownloader.broadcast.PROGRESS";
		public static final String CANCELLED = "com.mivorio.dev86290.app236371.FileDownloader.broadcast.CANCELLED";
		public static final String ERROR = "com.mivorio.dev86290.app236371.FileDownloader.broadcast.ERROR";
		public static final String DOWNLOADING = "com.mivorio.dev86290.app236371.FileDownloader.broadcast.DOWNLOADING";
		public static final String DOWNLOADED = "com.mivorio.dev86290.app236371.FileDownloader.broadcast.DOWNLOADED";
	}

	public static final class Extra {
		public static final String AUTOPLAY = "com.mivorio.dev86290.app236371.extra.AUTOPLAY";
		public static final String FROM_URI = "com.mivorio.dev86290.app236371.extra.FROM_URI";
		public static final String TO_PATH = "com.mivorio.dev86290.app236371.extra.TO_PATH";
		public static final String OVERWRITE = "com.mivorio.dev86290.app236371.extra.OVERWRITE";
		public static final String ACCEPT_HEADER = "com.mivorio.dev86290.app236371.extra.ACCEPT_HEADER";
		public static final String UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev86290.app236371.extra.UNACCEPTABLE_MIME_TYPES";
		public static final String PROGRESS_BYTES = "com.mivorio.dev86290.app236371.extra.PROGRESS_BYTES";
		public static final String TOTAL_BYTES = "com.mivorio.dev86290.app236371.extra.TOTAL_BYTES";
		public static final String ERROR_MESSAGE = "com.mivorio.dev86290.app236371.extra.ERROR_MESSAGE";
	}
}
