/*
 * setUp registers the first three track files as 60000 ms media, launches the list screen, waits
 * up to ten seconds for its adapter to hold every track, and takes the AudioService instance. Each
 * test then drives playback from the list screen or from an episode screen opened through a list
 * click. It checks the service state, the status text on both screens and the seek bar. Time
 * passes only through advance, which moves the main looper's clock and then idles, so a 61000 ms
 * step carries a 60000 ms track past its end.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Playback through the screens: the episode screen's buttons and seek bar, the list screen's
 * controls, repeat box and menu, downloaded files, player errors, audio focus and the soundboard.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private String[] files;
    private Podcast3581 list;
    private AudioService service;

    @Before
    public void setUp() {
        files = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Podcast3581_track_files);
        for (int i = 0; i < 3; i++) {
            // Only the first three entries get media, and no test plays beyond them.
            Host.media(files[i], 60000);
        }
        list = Host.launch(Podcast3581.class, new Intent(Intent.ACTION_MAIN)).get();
        // The adapter may fill after launch, so the tests wait for it rather than reading it at
        // once.
        assertTrue(Host.waitUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == files.length, 10000));
        service = Host.service(AudioService.class);
    }

    private Podcast3581_Episode openEpisode(int position) {
        // The click only records an intent, so that intent is launched by hand to get the episode
        // screen.
        list.getListView().performItemClick(null, position, position);
        Intent next = shadowOf(list).getNextStartedActivity();
        return Host.launch(Podcast3581_Episode.class, next).get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Host.idle();
    }

    private static void advance(long millis) {
        // Moving the fake clock lets scheduled updates and track ends fire, and Host.idle then
        // runs whatever they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.idle();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The status a row of the list screen shows. */
    private String row(int position) {
        // A fresh row view is built from the adapter, so it reflects the current state rather than
        // an older view.
        return text(list.getListView().getAdapter().getView(position, null, list.getListView()), R.id.status_text);
    }

    @Test
    public void episodePlaysPausesAndStops() {
        Podcast3581_Episode episode = openEpisode(0);
        click(episode, R.id.play);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Streaming", text(episode, R.id.status_text));
        assertEquals("Streaming", row(0));
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());

        advance(3000);
        // The bound leaves a margin below the 3000 ms elapsed for the bar's update interval.
        assertTrue(((SeekBar) episode.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:03", text(episode, R.id.time_current));

        click(episode, R.id.pause);
        assertEquals("Paused", text(episode, R.id.status_text));
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
        // Play again starts the track anew at the position the seek bar shows.
        click(episode, R.id.play);
        assertTrue(service.getPosition() >= 3000);
        assertEquals("Streaming", text(episode, R.id.status_text));

        assertTrue(shadowOf(episode).clickMenuItem(R.id.stop));
        Host.idle();
        assertEquals(PlaybackState.Stopped, service.getState());
        // the screen shows no status for a stopped episode; its row reads Stopped
        assertEquals("", text(episode, R.id.status_text));
        assertEquals("Stopped", row(0));
        // Stop also resets the time label and the bar to zero.
        assertEquals("0:00", text(episode, R.id.time_current));
        assertEquals(0, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void pausedTimeBlinksUntilTheScreenIsGone() {
        list.getListView().performItemClick(null, 0, 0);
        ActivityController<Podcast3581_Episode> screen = Host.launch(Podcast3581_Episode.class, shadowOf(list).getNextStartedActivity());
        click(screen.get(), R.id.play);
        click(screen.get(), R.id.pause);
        View time = screen.get().findViewById(R.id.time_current);
        // While paused, the time label must change visibility within 500 ms. After the screen is
        // destroyed the toggling must stop, so no callback keeps touching the old view.
        int shown = time.getVisibility();
        advance(500);
        assertTrue(time.getVisibility() != shown);

        screen.pause().stop().destroy();
        Host.idle();
        shown = time.getVisibility();
        advance(500);
        assertEquals(shown, time.getVisibility());
    }

    @Test
    public void seekBarDragSeeksAndIsSaved() {
        Podcast3581_Episode episode = openEpisode(1);
        click(episode, R.id.play);
        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        // A drag with fromUser true at 30000 ms both seeks the player and saves the position in
        // AudioCacheService under the track's file name.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        Host.idle();
        assertTrue(service.getPosition() >= 30000);
        assertEquals(30000, Host.service(AudioCacheService.class).getInt(files[1]));
        assertEquals("0:30", text(episode, R.id.time_current));
    }

    @Test
    public void downloadedEpisodePlaysFromItsFile() {
        AudioCacheService cache = Host.service(AudioCacheService.class);
        // The track is mapped to a local path and flagged true in the cache, so playback uses the
        // file instead of streaming and the status reads Playing rather than Streaming.
        String path = new File(list.getFilesDir(), "episode3.mp3").getPath();
        cache.putString(files[2], path);
        cache.putBoolean(files[2], true);
        Host.media(path, 60000);
        Podcast3581_Episode episode = openEpisode(2);
        click(episode, R.id.play);
        assertEquals(PlaybackState.Playing, service.getState());
        assertTrue(service.isPlayingLocalFile());
        assertFalse(service.isStreaming());
        assertEquals("Playing", text(episode, R.id.status_text));
        assertEquals("Playing", row(2));
    }

    @Test
    public void listNextAndPreviousMoveTheEpisodeScreen() {
        // The list's play button starts track 0 with no episode screen open.
        click(list, R.id.play);
        assertEquals(0, service.getTrackIndex());
        Podcast3581_Episode episode = openEpisode(0);

        click(list, R.id.next);
        assertEquals(1, service.getTrackIndex());
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Stopped", row(0));
        assertEquals("Streaming", row(1));
        // The open episode screen follows the service to the new track index and title.
        assertEquals(1, episode.trackIndex);
        assertEquals("Episode 2: The Interview", text(episode, R.id.title_text));

        click(list, R.id.prev);
        assertEquals(0, episode.trackIndex);
        assertEquals(files[0], service.getCurrentItem().getUri());
    }

    @Test
    public void repeatModesAtTheEndOfATrack() {
        // The sample playlist ends with a live stream, which never ends; these three episodes do.
        Playlist episodes = new Playlist("Podcast3581/episodes", "Episodes", new ArrayList<>(
                Arrays.asList(list.playlist.getItem(0), list.playlist.getItem(1), list.playlist.getItem(2))));
        Podcast3581_Episode episode = Host.launch(Podcast3581_Episode.class,
                new Intent().putExtra("PLAYLIST", episodes).putExtra("TRACK_INDEX", 1)).get();
        click(episode, R.id.play);

        // The repeat box goes from off to one track, then to all tracks.
        click(list, R.id.indicator_repeat_box);
        // The 61000 ms step passes the track's 60000 ms end. Under repeat-one the index stays at 1
        // and playback continues.
        advance(61000);
        assertEquals(1, service.getTrackIndex());
        assertEquals(PlaybackState.Playing, service.getState());

        click(list, R.id.indicator_repeat_box);
        advance(61000);
        assertEquals(2, service.getTrackIndex());
        assertEquals(2, episode.trackIndex);
        // Under repeat-all, the end of the last track wraps to index 0.
        advance(61000);
        assertEquals(0, service.getTrackIndex());

        // With repeat off, two track ends move from 0 to 1 to 2, and the end of track 2 stops
        // playback with the index left at 2.
        assertTrue(shadowOf(list).clickMenuItem(R.id.repeat_mode_off));
        advance(61000);
        advance(61000);
        assertEquals(2, service.getTrackIndex());
        advance(61000);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(2, service.getTrackIndex());
    }

    @Test
    public void playerErrorShowsOnTheStatusLine() {
        Podcast3581_Episode episode = openEpisode(0);
        click(episode, R.id.play);
        // The shadow fires the player's error listener directly. The failure must reach both
        // screens and leave the service stopped.
        shadowOf(service.player.mediaPlayer).invokeErrorListener(1, -1004);
        Host.idle();
        assertEquals("Error", text(episode, R.id.status_text));
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals("Unable to play Episode 1: Welcome.", text(list, R.id.track_title));
    }

    @Test
    public void focusLossPausesDuckLowersAndGainRestores() {
        click(list, R.id.play);
        AudioManager audio = (AudioManager) list.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Ducking keeps playback going at a lower volume, a transient loss pauses it, and a gain
        // resumes it at full volume 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(PlaybackState.Playing, service.getState());
        assertTrue(shadowOf(service.player.mediaPlayer).getLeftVolume() < 1f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlaybackState.Paused, service.getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(1f, shadowOf(service.player.mediaPlayer).getLeftVolume(), 0f);
    }

    @Test
    public void soundboardPlaysAndRestartsASound() {
        SoundboardService board = Host.service(SoundboardService.class);
        // The soundboard gets the same playlist as the player, so index 2 names the same episode.
        board.setPlaylist(service.getPlaylist());
        Intent play = new Intent("com.mivorio.dev86290.app236371.soundboard.action.PLAY")
                .setPackage(list.getPackageName()).putExtra(AudioService.EXTRA_TRACK_INDEX, 2);
        list.startService(play);
        Host.idle();
        assertEquals(PlaybackState.Playing, board.getState());
        advance(5000);
        assertTrue(board.getPosition() >= 5000);
        // A second PLAY for the same index restarts near zero instead of resuming or toggling.
        list.startService(play);
        Host.idle();
        assertTrue(board.getPosition() < 1000);
        assertEquals("Episode 3: Questions and Answers (playing)", board.getNowPlayingText());
    }
}
