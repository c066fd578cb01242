/*
 * resolve does the work and is static, so StreamTrackInfoLoader can call it directly. The
 * AsyncTask wrapper runs it for one address and reports the result together with the address it
 * started from. open builds every connection, so both classes share its timeouts and user agent.
 */
package com.mivorio.dev86290.app236371;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Finds the playable address of a live stream in the background: a .pls or .m3u answer gives
 * its first entry, any other answer is the stream itself.
 */
final class StreamResolver extends AsyncTask<String, Void, String> implements Cancelable {

    /**
     * Applies to both connecting and reading; a stalled server ends in an IOException, which
     * resolve turns into null.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private StreamResolveListener listener;
    /**
     * Written in doInBackground and read in onPostExecute as the fallback address handed to the
     * listener.
     */
    private String url;

    StreamResolver(StreamResolveListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        url = params[0];
        return resolve(url);
    }

    @Override
    protected void onCancelled() {
        // Together with the check in onPostExecute, this means a cancelled task never calls its
        // listener.
        listener = null;
    }

    @Override
    protected void onPostExecute(String streamableUrl) {
        if (!isCancelled() && listener != null) {
            listener.onStreamResolved(streamableUrl, url);
        }
    }

    /**
     * Opens an HTTP GET to the address; SHOUTcast servers answer their status pages only to a
     * browser's user agent.
     */
    static HttpURLConnection open(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        return connection;
    }

    /**
     * @return the playable address for the given one, or null when its server cannot be read or
     * its playlist has no entry.
     */
    static String resolve(String address) {
        HttpURLConnection connection = null;
        try {
            connection = open(address);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String type = connection.getContentType();
            // A missing content type counts as empty, so only the path can mark the answer as a
            // playlist.
            type = type == null ? "" : type.toLowerCase(Locale.US);
            // getURL gives the address after any redirect the connection followed, so the path
            // test and relative entries both use the final address.
            String path = connection.getURL().getPath().toLowerCase(Locale.US);
            if (!type.contains("mpegurl") && !type.contains("pls") && !path.endsWith(".pls")
                    && !path.endsWith(".m3u") && !path.endsWith(".m3u8")) {
                // Example: content type audio/mpeg at path /live is not a playlist, so the given
                // address is returned unchanged.
                return address;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), "UTF-8"));
            boolean pls = false;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                if (line.equalsIgnoreCase("[playlist]")) {
                    pls = true;
                    continue;
                }
                String entry = null;
                // Before a [playlist] header, the first line is taken whole, as in M3U. After it,
                // only FileN= lines count: File1=live/stream gives live/stream, while Title1= and
                // NumberOfEntries= lines are skipped.
                if (!pls) {
                    entry = line;
                } else if (line.toLowerCase(Locale.US).matches("file\\d+=.*")) {
                    entry = line.substring(line.indexOf('=') + 1).trim();
                }
                if (entry != null && entry.length() > 0) {
                    // Entries may be relative to the playlist's address.
                    return new URL(connection.getURL(), entry).toString();
                }
            }
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
