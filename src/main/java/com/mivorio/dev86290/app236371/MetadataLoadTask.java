/*
 * Reads tags from an asset audio file on a background thread using MediaMetadataRetriever, then
 * passes the result to a MetadataListener on the main thread. A failure or a null descriptor
 * produces AudioMetadata.empty() instead of null, and cancelling drops the listener so no result
 * is delivered.
 */
package com.mivorio.dev86290.app236371;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * AsyncTask implementation that executes retrieving metadata from
 * an asset audio file.
 * 
 */
public final class MetadataLoadTask extends AsyncTask implements Cancelable {

    private MetadataListener listener;
    
    /**
     * Create a new metadata loading task.
     * 
     * @param listener {@link MetadataListener}, the listener to receive the
     * loaded metadata.
     */
    public MetadataLoadTask (MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first descriptor passed to execute is read; any others are ignored.
        return extractMetadata((AssetFileDescriptor[]) params);
    }

    private static AudioMetadata extractMetadata (AssetFileDescriptor... params) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        if (params[0] != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = params[0];
                // The offset and length limit reading to this asset's bytes, because an asset
                // descriptor can point into a larger file such as the APK.
                metadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());
                // Artist falls back to the album artist when the artist tag is missing; the other
                // fields are passed on exactly as the retriever returns them, which may be null.
                return new AudioMetadataBuilder()
                        .title(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist((metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ? metadataRetriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                : metadataRetriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(metadataRetriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(metadataRetriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(metadataRetriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(metadataRetriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit from the try, including the successful return, so the
                // retriever is released before the result reaches the caller.
                try { metadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }
        // Only fall here if an exception occurred or no asset file descriptor.
        return AudioMetadata.empty();
    }

    @Override
    protected void onCancelled() {
        // Dropping the reference means the task no longer keeps the listener reachable after a
        // cancel.
        this.listener = null;
    }

    @Override
    protected void onPostExecute(Object param) {
        final AudioMetadata metadata = (AudioMetadata) param;
        if (!isCancelled()) {
            if (listener != null) {
                listener.onMetadataLoaded(metadata);
            }
        }
    }
    
}
