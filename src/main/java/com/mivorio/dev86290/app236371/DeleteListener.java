package com.mivorio.dev86290.app236371;

/**
 * Receives the result of a FileDeleteTask.
 */
interface DeleteListener {

    /**
     * @param successful {@code true} when the file was deleted.
     */
    void onDeleteResult(boolean successful);
}
