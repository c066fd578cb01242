package com.mivorio.dev86290.app236371;

/**
 * A background task that can be cancelled, such as a track info load.
 */
interface Cancelable {

    /**
     * Cancel the task; a cancelled task delivers no result.
     *
     * @param mayInterruptIfRunning whether the running thread is interrupted.
     * @return false when the task could not be cancelled.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
