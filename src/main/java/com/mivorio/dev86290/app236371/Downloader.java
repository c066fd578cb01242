/*
 * Opens an HttpURLConnection with fixed timeouts, rejects non-2xx statuses and refused content
 * types, streams the body through an 8 KB buffer into the part file while DownloadCallback reports
 * progress and signals cancellation, then renames the part file onto the target. Every exit,
 * normal or thrown, deletes the part file and disconnects.
 */
package com.mivorio.dev86290.app236371;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a url into a file over HTTP. The data goes to a ".part" file beside the target, which
 * takes the target's name only when complete, so a failed or cancelled download keeps no file.
 */
final class Downloader {

    private Downloader() {
    }

    /**
     * Downloads uri into file, reporting progress to callback and stopping, without a file, when
     * callback is cancelled.
     *
     * @param accept the Accept header, or null.
     * @param unacceptableMimeTypes content types that are refused, or null.
     * @throws IOException on an HTTP error status, a refused content type, or a failed transfer.
     */
    static void download(String uri, File file, String accept, Collection<?> unacceptableMimeTypes,
            DownloadCallback callback) throws IOException {
        // Asking for the app's external files folder makes the system create it; newer systems
        // do not let apps create it themselves.
        callback.downloader.getExternalFilesDir(null);
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        File part = new File(file.getPath() + ".part");
        try {
            // Connecting waits up to 15 s and each read up to 30 s; a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int status = connection.getResponseCode();
            // Only 2xx passes; a 404 throws with a message such as "HTTP 404 Not Found".
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // Parameters are dropped before matching, so "text/html; charset=UTF-8" becomes
                // "text/html".
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type: " + mimeType);
                }
            }
            // getContentLength returns -1 when the length is unknown; that is clamped to 0, the
            // value DownloadCallback takes as unknown.
            long total = Math.max(connection.getContentLength(), 0);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long bytes = 0;
                int n;
                // cancelled is checked before each read, so a cancel stops the transfer within one
                // buffer.
                while (!callback.cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    bytes += n;
                    callback.onProgress(bytes, total);
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancelled download returns normally, without renaming and without throwing, so
            // callers check cancelled themselves.
            if (!callback.cancelled && !part.renameTo(file)) {
                throw new IOException("Unable to write file: '" + file + "'");
            }
        } finally {
            // After a successful rename the part file no longer exists and this delete does
            // nothing; otherwise it removes the partial data.
            part.delete();
            connection.disconnect();
        }
    }
}
