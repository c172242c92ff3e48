package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** AudioService plays a playlist of two asset tracks (Audio146382's). */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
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
		service.setPlaylist(playlist);
		service.refresh();
	}

	private void send(String action, int index) {
		Intent intent = new Intent(action, null, app, AudioService.class);
		if (index != -1) {
			intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);
		}
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	private String title() {
		return service.getCurrentItem().getTitle();
	}

	private void finishTrack() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH + 1));
	}

	@Test
	public void playActionPlaysTheTrackAtTheIndex() {
		send(service.getPlayAction(), 1);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("Two", title());
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals(LENGTH, service.getDuration());
		assertEquals("Playing", lastBroadcast("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED")
				.getStringExtra("com.CyleRia.SaberRubai.extra.STATE"));
	}

	@Test
	public void pauseActionPausesAndPlayResumes() {
		send(service.getPlayAction(), 0);
		send(service.getPauseAction(), -1);
		assertEquals(PlaybackState.Paused, service.getState());
		assertEquals("Paused", lastBroadcast("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED")
				.getStringExtra("com.CyleRia.SaberRubai.extra.STATE"));
		send(service.getPlayAction(), 0);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("One", title());
	}

	@Test
	public void stopActionStops() {
		send(service.getPlayAction(), 0);
		send(service.getStopAction(), -1);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertFalse(service.hasTrack());
		assertEquals("Stopped", lastBroadcast("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED")
				.getStringExtra("com.CyleRia.SaberRubai.extra.STATE"));
	}

	@Test
	public void repeatOffGoesOnAndStopsAfterTheLastTrack() {
		send(service.getPlayAction(), 0);
		finishTrack();
		assertEquals("Two", title());
		assertEquals(PlaybackState.Playing, service.getState());
		finishTrack();
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void badIndexBroadcastsError() {
		send(service.getPlayAction(), 5);
		Intent error = lastBroadcast("com.CyleRia.SaberRubai.broadcast.ERROR");
		assertTrue(error.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE").length() > 0);
		assertEquals(PlaybackState.Stopped, service.getState());
	}
}
