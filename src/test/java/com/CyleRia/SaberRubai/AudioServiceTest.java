/*
 * Builds AudioService with a two-track sequential playlist that does not repeat, drives it by
 * calling onStartCommand and reads the broadcasts it sends; a play request for a missing index
 * must report an error and leave playback stopped.
 */
package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;

/** AudioService plays a playlist of two asset tracks (Audio146382's). */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Duration in milliseconds given to every MediaInfo.
	 */
	private static final int LENGTH = 1000;
	private Application app;
	private Playlist playlist;
	private AudioService service;

	@Before
	public void setUp() {
		// The host's part: every track lasts a second and is prepared at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		app = RuntimeEnvironment.getApplication();
		List<AudioItem> items = Arrays.asList(
				new AudioItem("tone_a.ogg", "One", "", TrackType.ASSET, "", "", ""),
				new AudioItem("tone_b.ogg", "Two", "", TrackType.ASSET, "", "", ""));
		playlist = new Playlist("Audio146382/playlist_610270_499528_146382", "AudioServiceTest", PlaylistSource.AUTOMATIC, items,
				PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		service = Robolectric.buildService(AudioService.class).create().get();
		// The playlist is handed over and refresh called before any command is sent.
		service.setPlaylist(playlist);
		service.refresh();
	}

	private void send(String action, int index) {
		Intent intent = new Intent(action, null, app, AudioService.class);
		// An index of -1 sends the action with no TRACK_INDEX extra.
		if (index != -1) {
			intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);
		}
		service.onStartCommand(intent, 0, 1);
		// Idling the main looper runs what the command posted before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the latest broadcast with this action, or null when none was sent.
	 */
	private Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	@Test
	public void badIndexBroadcastsError() {
		// Index 5 lies beyond the two tracks, whose indexes are 0 and 1.
		send(service.getPlayAction(), 5);
		Intent error = lastBroadcast("com.CyleRia.SaberRubai.broadcast.ERROR");
		assertTrue(error.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE").length() > 0);
		assertEquals(PlaybackState.Stopped, service.getState());
	}
}
