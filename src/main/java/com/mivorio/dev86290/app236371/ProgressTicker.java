/*
 * Wraps an action in a Runnable that reposts itself on a Handler bound to the thread that created
 * the ticker.
 */
package com.mivorio.dev86290.app236371;

import android.os.Handler;

/**
 * Runs a task again and again on the main thread, every interval while running is set. The
 * owner posts task to handler and sets running to start, and clears running to stop.
 */
final class ProgressTicker {

    final Handler handler = new Handler();
    final Runnable task;
    long interval = 500;
    boolean running;

    ProgressTicker(final Runnable action) {
        task = new Runnable() {
            @Override
            public void run() {
                action.run();
                // running is checked after the action runs, so the action itself can clear running
                // to make this its last tick.
                if (running) {
                    handler.postDelayed(this, interval);
                }
            }
        };
    }
}
