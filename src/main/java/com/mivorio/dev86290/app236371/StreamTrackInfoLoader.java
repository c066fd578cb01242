/*
 * load first resolves the address with StreamResolver and then reads the stats page on the same
 * server. It turns every failure into the empty instance, so the listener never receives null. The
 * AsyncTask part runs load for one address and delivers the result on the main thread unless the
 * task was cancelled.
 */
package com.mivorio.dev86290.app236371;

import android.os.AsyncTask;
import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads a live stream's statistics in the background from its server's SHOUTcast 7.html page,
 * whose body is "current listeners,status,peak,max,unique,bitrate,song title".
 */
final class StreamTrackInfoLoader extends AsyncTask<String, Void, StreamStats> implements Cancelable {

    private TrackInfoListener listener;

    StreamTrackInfoLoader(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamStats doInBackground(String... params) {
        return load(params[0]);
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(StreamStats stats) {
        if (!isCancelled() && listener != null) {
            listener.onInfoLoaded(stats);
        }
    }

    /**
     * @param address the stream, or a playlist that names it.
     * @return the statistics, or {@link StreamStats#empty()} when they cannot be read.
     */
    static StreamStats load(String address) {
        // Resolving first means a playlist address yields the host of the stream it names.
        String streamUrl = StreamResolver.resolve(address);
        if (streamUrl == null) {
            return StreamStats.empty();
        }
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(streamUrl);
            // Keeps the protocol, host and port and replaces the path: a stream at port 8000 with
            // path /live gives /7.html on port 8000.
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = StreamResolver.open(page.toString());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return StreamStats.empty();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // ISO-8859-1 maps every byte to one character, so decoding cannot fail on any body.
            String html = out.toString("ISO-8859-1");
            String lower = html.toLowerCase(Locale.US);
            // Searching the lowercased copy finds <BODY> as well; the indexes found are then used
            // on the original text.
            int start = lower.indexOf("<body>");
            int end = lower.indexOf("</body>", start);
            if (start < 0 || end < 0) {
                return StreamStats.empty();
            }
            // The song title is last and may itself hold commas.
            String[] fields = html.substring(start + 6, end).split(",", 7);
            // The 6 skips the <body> tag. Example: 12,1,40,100,30,128,Artist - Song, Live splits
            // into six numbers and the title Artist - Song, Live; fewer than seven fields gives
            // the empty instance.
            if (fields.length < 7) {
                return StreamStats.empty();
            }
            // Html.fromHtml decodes entities in the title; fields 0 to 5 are current listeners,
            // status, peak, max, unique and bitrate.
            return new StreamStats(Html.fromHtml(fields[6]).toString().trim(),
                    Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[0].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[5].trim()),
                    streamUrl);
        } catch (IOException e) {
            return StreamStats.empty();
        } catch (NumberFormatException e) {
            return StreamStats.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
