/*
 * Plain enum; declaration order gives PENDING ordinal 0 and CANCELLED ordinal 4.
 */
package com.mivorio.dev86290.app236371;

/**
 * State of a background task.
 */
public enum TaskState {
    PENDING, RUNNING, DONE, ERROR, CANCELLED
}
