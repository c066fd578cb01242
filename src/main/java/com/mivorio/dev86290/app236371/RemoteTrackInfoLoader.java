/*
 * Runs MediaMetadataRetriever on a worker thread for the address passed to execute, and hands the
 * result to a MetadataListener on the main thread unless the task was cancelled. A source that
 * cannot be read gives empty metadata rather than an error.
 */
package com.mivorio.dev86290.app236371;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the metadata of a remote audio file in the background.
 */
final class RemoteTrackInfoLoader extends AsyncTask<String, Void, AudioMetadata> implements Cancelable {

    private MetadataListener listener;

    RemoteTrackInfoLoader(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected AudioMetadata doInBackground(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Passing a header map selects the overload meant for network addresses; the map is
            // empty, so no extra headers are sent.
            retriever.setDataSource(params[0], new HashMap<String, String>());
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // Files tagged only with an album artist still get an artist.
            if (artist == null) {
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            return new AudioMetadataBuilder()
                    .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist)
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // The file could not be reached or read.
            return AudioMetadata.empty();
        } finally {
            try {
                // Runs after both the normal return and the error return, so the retriever is
                // freed either way.
                retriever.release();
            } catch (IOException e) {
                // Nothing is left to free.
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener means a cancelled task neither calls its owner nor keeps a
        // reference to it.
        listener = null;
    }

    @Override
    protected void onPostExecute(AudioMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(metadata);
        }
    }
}
