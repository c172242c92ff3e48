/*
 * Opens the "Bells and Streams" screen and checks how playback reacts to focus changes sent
 * straight to the service's listener, and that picking a remote track as a default sound yields
 * the bytes a local server sends, or keeps the default on a 404.
 */
package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

/**
 * What the first screen leads to beyond the jobs that ScreensTest checks for every screen: the
 * playback service's answer to audio focus, and a remote track as a default sound.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio146382Test extends ScreenTestBase {
	public Audio146382Test() {
		super("Bells and Streams");
	}

	@Test
	public void focusGainResumesOnlyWhatTheFocusLossPaused() throws Exception {
		open();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The listener comes from the last focus request the shadow AudioManager recorded, so
		// calls go straight to the app's handler.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
		// A transient loss pauses playback and the gain after it resumes it.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(PlaybackState.Paused, audioService.getState());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlaybackState.Playing, audioService.getState());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		// Play then pause by hand after the loss: the user's pause wins and the gain resumes
		// nothing.
		click(R.id.play);
		click(R.id.pause);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlaybackState.Paused, audioService.getState());
		// Leaving and reopening the screen reconnects it to the service: that arms no resume.
		leaveAndReturn();
		// A ducking loss while paused arms no resume either.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlaybackState.Paused, audioService.getState());
		click(R.id.play);
		// A transient loss during playback arms a resume that survives leaving and reopening the
		// screen.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		leaveAndReturn();
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlaybackState.Playing, audioService.getState());
	}

	/**
	 * Takes the activity through pause and stop, then restart, start and resume, and then runs the
	 * services.
	 */
	private void leaveAndReturn() throws Exception {
		controller.pause().stop();
		controller.restart().start().resume();
		runServices();
	}

	/** Serves every path with the given status and body, and points the app at it. */
	private HttpServer serve(int status, byte[] body) throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// TrackType.uriOf reads this property, so relative remote entries now resolve to this
		// server.
		System.setProperty(TrackType.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return server;
	}

	@Test
	public void remoteTrackBecomesEachDefaultSoundWithTheServersBytes() throws Exception {
		// Eleven bytes compared, byte for byte, with what each default sound's URI yields.
		byte[] bell = {'O', 'g', 'g', 'S', 0, 2, 7, 1, 8, 2, 8};
		HttpServer server = serve(200, bell);
		try {
			open();
			// items[i] is the context-menu entry that should make the remote track the default of
			// kind kinds[i].
			int[] items = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound};
			int[] kinds = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
			for (int i = 0; i < items.length; i++) {
				contextItem(first("remote"), items[i]);
				Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, kinds[i]);
				assertArrayEquals(bell, app.getContentResolver().openInputStream(sound).readAllBytes());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void remoteTrackTheServerLacksLeavesTheDefault() throws Exception {
		// Every path answers 404, so no download succeeds.
		HttpServer server = serve(404, new byte[] {'-'});
		try {
			open();
			contextItem(first("remote"), R.string.audio_context_menu_ringtone);
			// No ringtone default is set, so the lookup still yields null.
			assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		} finally {
			server.stop(0);
		}
	}
}
