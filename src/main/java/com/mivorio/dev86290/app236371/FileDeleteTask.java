/*
 * Deletes a file off the main thread: doInBackground deletes only the first path given, and
 * onPostExecute hands File.delete's result to the listener on the main thread.
 */
package com.mivorio.dev86290.app236371;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path in the background and hands the result to its listener.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    private final DeleteListener listener;

    FileDeleteTask(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        listener.onDeleteResult(deleted);
    }
}
