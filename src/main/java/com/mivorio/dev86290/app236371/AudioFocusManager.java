package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.media.AudioManager;

/**
 * <p>
 * AudioFocusManager requests and abandons audio focus for the music stream
 * and forwards focus changes to an AudioFocusListener.
 * </p>
 *
 * <p>
 * See the AudioFocusListener methods onFocusGained() and
 * onFocusLost(boolean shouldDuck).
 * </p>
 *
 */
public final class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    AudioManager audioManager;
    AudioFocusListener listener;

    /**
     * Create an AudioFocusManager; provide a Context and an AudioFocusListener
     * to implement onFocusGained() and onFocusLost() behavior.
     *
     * @param context {@link Context}.
     * @param listener {@link AudioFocusListener}.
     */
    public AudioFocusManager(Context context, AudioFocusListener listener) {
        // context must not be null.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /**
     * Abandon audio focus.
     *
     * @return boolean {@code true} if the request was successful, {@code false} if there was an issue.
     */
    public boolean abandonFocus() {
        // Passes the same instance as requestFocus, which is how the platform identifies the
        // request being abandoned.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * Request audio focus for the music stream.
     *
     * @param focusType - type of focus to request.
     * @return {@code true} if focus was granted.
     */
    public boolean requestFocus(int focusType) {
        // Any result other than GRANTED, including a failed request, gives false.
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC, focusType));
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // With a null listener, every focus change is dropped.
        if (listener != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    listener.onFocusLost(false);
                    break;
                // Transient loss is reported like permanent loss, without ducking; only CAN_DUCK
                // passes true.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;
                // Other codes, for example AUDIOFOCUS_GAIN_TRANSIENT, are ignored.
                default: break;
            }
        }
    }
}
