/*
 * Plays sounds for a soundboard on top of AudioService, supplying the system audio stream, player
 * type 2 and a soundboard-specific set of action strings. onStartCommand matches each incoming
 * intent action against these strings and dispatches to the inherited playback methods, or to
 * playUrl for the URL action. A play request while already playing seeks back to the start before
 * delegating, so a repeated press restarts the sound. Audio focus is requested as transient with
 * ducking, and the lifecycle callbacks are left empty.
 */
package com.mivorio.dev86290.app236371;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	final int getAudioStreamType(){
		return AudioManager.STREAM_SYSTEM;
	}

	@Override
	final int getDefaultPlayerType(){
		return 2;
	}

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev86290.app236371.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev86290.app236371.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev86290.app236371.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev86290.app236371.soundboard.action.SKIP";
	}
	
	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev86290.app236371.soundboard.action.REWIND";
	}

	/* add specific soundboard behavior to default Play function*/
	@Override
	final void play(Intent intent){
		// The rewind happens only when the player reports SEEK_TO support; otherwise the request
		// passes straight to the base play.
		if(state==PlaybackState.Playing && player!=null && player.hasFeature(PlayerFeature.SEEK_TO)){
			//restart file when it's playing
			player.seekTo(0);
		}
		super.play(intent);
	}
	
    @Override
    protected final void onError() {}

    @Override
    protected final void onRelease() {}

    @Override
    protected final void onReset() {}

    @Override
    protected final void onStatus(String message) {}

    @Override
    protected final void onComplete() {}

    @Override
    protected final void onProgress(String url, long progress) {}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}
	
	@Override
	//mark the service as focused once the focus request succeeds
	final void gainFocus(){
		if(focusState!=FocusState.Focused && focusHelper !=null){
			// focusState changes only when the request is granted, so after a refusal a later
			// gainFocus call asks again.
			if(focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)){
				focusState=FocusState.Focused;
			}
		}
	}

	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback is started as soon as preparation finishes, after the state and status text are
		// updated.
		setState(PlaybackState.Playing);
		updateStatusText(getTrackTitle()+" (playing)");
		//Always start playback.
		startPlayback();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

    	final String action = intent.getAction();
    	
        // Each branch compares against the getter strings; an action matching none of them does
        // nothing.
        if (action.equals(getPlayAction())) {
        	play(intent);
        } else if (action.equals(getPauseAction())) {
        	pause();
        } else if (action.equals(getSkipAction())) {
        	skip();
        } else if (action.equals(getStopAction())) {
        	stop();
        } else if (action.equals(getRewindAction())) {
        	rewind();
        } else if (action.equals("com.mivorio.dev86290.app236371.soundboard.action.URL")) {
        	playUrl(intent);
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// a new start intent arrives.
		return START_NOT_STICKY;
	}
	
}
