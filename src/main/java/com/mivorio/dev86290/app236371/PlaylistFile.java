/*
 * Carries a playlist's id, title and items to and from a JSON file in app storage. The top-level
 * keys are id, title, timestamp and items, and each item holds title, description, file and type.
 * load replaces the fields from a file and moves state to RUNNING, then to DONE or ERROR. write
 * serialises the current fields and stamps timestamp with the time of writing.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist as kept in an app file (JSON): the playlist's id and title, each item's title,
 * description, file and type, and the time the file was written. The playlist manager sets
 * state while it loads or writes, and may cancel a load from another thread.
 */
final class PlaylistFile {

    /**
     * Volatile so that a cancel set on another thread is seen by the read loop in load.
     */
    volatile TaskState state = TaskState.PENDING;
    /** When the file was written, in milliseconds since the epoch. */
    long timestamp;
    String id = "";
    String title = "";
    List<AudioItem> items = new ArrayList<AudioItem>();

    PlaylistFile() {
    }

    PlaylistFile(Playlist playlist) {
        id = playlist.getId();
        title = playlist.getTitle();
        for (int i = 0; i < playlist.size(); i++) {
            items.add(playlist.getItem(i));
        }
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Reads the app file called name. Throws FileNotFoundException when there is none, and an
     * IOException (state ERROR) when it cannot be read or is not a playlist file.
     */
    void load(Context context, String name) throws IOException {
        // The file is opened before the state changes, so a missing file throws while the state is
        // still what it was.
        InputStream in = context.openFileInput(name);
        state = TaskState.RUNNING;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Cancellation is checked after each chunk of up to 8192 bytes. A cancelled load
            // returns without touching the fields, and the finally block still closes the stream.
            for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                bytes.write(buffer, 0, n);
            }
            if (isCancelled()) {
                return;
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            id = json.getString("id");
            title = json.getString("title");
            timestamp = json.getLong("timestamp");
            JSONArray tracks = json.getJSONArray("items");
            items = new ArrayList<AudioItem>();
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                // Each item goes through makeItem, so its file becomes both its id and its URL.
                // The type must be an exact MediaSourceType name.
                items.add(PlaylistExpander.makeItem(track.getString("file"), track.getString("title"),
                        track.getString("description"), MediaSourceType.valueOf(track.getString("type"))));
            }
            state = TaskState.DONE;
        } catch (JSONException | IllegalArgumentException e) {
            state = TaskState.ERROR;
            throw new IOException("Not a playlist file: " + name, e);
        } finally {
            in.close();
        }
    }

    /** Writes the playlist, stamped with the current time. */
    void write(DataOutputStream out) throws IOException {
        // The object's own timestamp changes as well, so it matches what was written.
        timestamp = System.currentTimeMillis();
        try {
            JSONArray tracks = new JSONArray();
            for (AudioItem item : items) {
                tracks.put(new JSONObject()
                        .put("title", item.getTitle())
                        .put("description", item.getDescription())
                        .put("file", item.getUri())
                        .put("type", item.getSourceType().name()));
            }
            JSONObject json = new JSONObject()
                    .put("id", id)
                    .put("title", title)
                    .put("timestamp", timestamp)
                    .put("items", tracks);
            // Writes the JSON as UTF-8 bytes but neither flushes nor closes out; the caller owns
            // the stream.
            out.write(json.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
