/*
 * Runs one shared set of tests once for each screen label. Each test reaches its screen through
 * open() and acts only through the base helpers. Expected titles, descriptions and types come from
 * the screen's own arrays with feeds expanded, so the assertions hold for any content. Tests rely
 * on every track lasting 3000 ms and on playback starting at track 0. They locate the asset,
 * remote and live tracks with first(), and several of them need at least three tracks.
 */
package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs that every screen shares, for each screen in the list (by its label in the launcher).
 * Each screen's playlist holds assets, a remote track and a live stream.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest extends ScreenTestBase {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		// Each label must equal a launcher row's text exactly and becomes the test's display name
		// through {0}.
		return Arrays.asList(new Object[][] {
				{"Bells and Streams"},
				{"Foghorns and Tides"},
				{"Mountain Echoes"},
				{"Wind Chimes"},
				{"Foghorns and Coast Radio"},
				{"Chimes at Dusk"},
				{"Lighthouse Signals"},
				{"Birdsong at Dawn"},
				{"Sonar Pings"},
				{"Rainforest Birdsong"},
				{"Railway Whistles"},
				{"Tuning Forks"},
				{"Meadow Crickets"},
				{"Harbour Buoys"},
				{"Glass Harmonica"},
				{"Crystal Bowls"},
				{"Morse Signals"},
				{"Carnival Drums"},
				{"Temple Gongs"},
				{"Night Owls"},
				{"Steel Drums"},
				{"Cathedral Organ"},
				{"Theremin Waves"},
				{"Cuckoo Clocks"},
				{"Music Boxes"},
				{"Whale Song"},
				{"Marimba Notes"},
				{"Alpine Horns"},
				{"Desert Winds"},
				{"Cave Droplets"},
				{"Pan Flutes"},
				{"Kalimba Tunes"},
				{"Bicycle Bells"},
				{"Xylophone Keys"},
				{"Ocarina Songs"},
				{"Kettle Whistles"},
				{"Distant Thunder"},
				{"Harp Strings"},
				{"Sleigh Bells"},
				{"Satellite Beacons"},
		});
	}

	public ScreensTest(String label) {
		super(label);
	}

	@Test
	public void listShowsThePlaylistAndPlaysItsFirstTrack() throws Exception {
		open();
		// The row count must match the expanded arrays, so a feed adds one row per episode.
		assertEquals(titles.length, screen.getListView().getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) row(i).findViewById(android.R.id.text1)).getText().toString());
			assertEquals(descriptions[i], ((TextView) row(i).findViewById(android.R.id.text2)).getText().toString());
		}
		// open already delivered the start commands, so the first track is playing without any
		// tap.
		assertEquals(PlaybackState.Playing, audioService.getState());
		assertEquals(titles[0], audioService.getCurrentItem().getTitle());
		assertEquals(titles[0], text(R.id.track_title));
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		open();
		tap(1);
		assertEquals(titles[1], audioService.getCurrentItem().getTitle());
		assertEquals(titles[1], text(R.id.track_title));
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertTrue(seekBar.isEnabled());
		// The maximum is the 3000 ms duration from the media info provider, which shows as 0:03.
		assertEquals(3000, seekBar.getMax());
		assertEquals("0:03", text(R.id.time_total));
		// A little over 2 s of looper time passes, so the display has moved past 2000 ms.
		idleFor(2100);
		assertEquals("0:02", text(R.id.time_current));
		assertTrue(seekBar.getProgress() >= 2000);
	}

	@Test
	public void playPauseStopPreviousNext() throws Exception {
		open();
		click(R.id.pause);
		assertEquals(PlaybackState.Paused, audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
		// While paused the current time blinks.
		View time = screen.findViewById(R.id.time_current);
		// Visibility is compared before and after 500 ms; a change shows the blink has toggled at
		// least once.
		int before = time.getVisibility();
		idleFor(500);
		assertTrue(time.getVisibility() != before);
		click(R.id.play);
		assertEquals(PlaybackState.Playing, audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		// Resuming leaves the current time visible, so the blink has stopped.
		assertEquals(View.VISIBLE, time.getVisibility());
		click(R.id.next);
		assertEquals(titles[1], text(R.id.track_title));
		click(R.id.prev);
		assertEquals(titles[0], text(R.id.track_title));
		// Stop is reached only through the options menu. It clears the title and resets the time
		// to 0:00.
		optionsItem(R.id.stop);
		assertEquals(PlaybackState.Stopped, audioService.getState());
		assertEquals("", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void draggingTheSeekBarSeeks() throws Exception {
		open();
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// onProgressChanged with fromUser true is what a drag delivers. 1500 ms shows as 0:01, so
		// seconds are truncated, not rounded.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		idle();
		assertEquals(1500, audioService.getPosition());
		assertEquals("0:01", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatAreStoredShownAndApplied() throws Exception {
		open();
		click(R.id.indicator_shuffle_box);
		// The stored value is the play order's enum name.
		assertEquals("SHUFFLE", stored("PLAYLIST_MODE"));
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawable(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SHUFFLE, audioService.getPlayOrder());
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		optionsItem(R.id.shuffle_mode_off);
		assertEquals("SEQUENTIAL", stored("PLAYLIST_MODE"));
		assertEquals(R.drawable.ic_indicator_shuffle_off, drawable(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SEQUENTIAL, audioService.getPlayOrder());
		// Three clicks give one, then all, then off, so repeat starts at OFF after open and ends
		// there again.
		int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all, R.drawable.ic_indicator_repeat_off};
		RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
		for (int i = 0; i < modes.length; i++) {
			click(R.id.indicator_repeat_box);
			assertEquals(modes[i].name(), stored("REPEAT_MODE"));
			assertEquals(icons[i], drawable(R.id.indicator_repeat));
			assertEquals(modes[i], audioService.getRepeatMode());
		}
		optionsItem(R.id.repeat_mode_all);
		assertEquals(R.drawable.ic_indicator_repeat_all, drawable(R.id.indicator_repeat));
		// A freshly prepared menu checks the item that matches the applied mode.
		assertTrue(optionsMenu().findItem(R.id.repeat_mode_all).isChecked());
	}

	@Test
	public void repeatOffEndsPlaybackAfterTheLastTrack() throws Exception {
		open();
		optionsItem(R.id.repeat_mode_off);
		tap(titles.length - 1);
		// 3100 ms passes the end of the last track, which is 3000 ms long.
		idleFor(3100);
		assertEquals(PlaybackState.Stopped, audioService.getState());
	}

	@Test
	public void repeatOnePlaysTheSameTrackAgain() throws Exception {
		open();
		optionsItem(R.id.repeat_mode_single);
		tap(1);
		idleFor(3100);
		assertEquals(PlaybackState.Playing, audioService.getState());
		assertEquals(titles[1], audioService.getCurrentItem().getTitle());
		// A position under 1000 ms means the track restarted, not that it kept running past its
		// end.
		assertTrue(audioService.getPosition() < 1000);
		// Next still moves on to the next track.
		click(R.id.next);
		assertEquals(titles[2], audioService.getCurrentItem().getTitle());
	}

	@Test
	public void repeatAllPlaysTheFirstTrackAfterTheLast() throws Exception {
		open();
		optionsItem(R.id.repeat_mode_all);
		tap(titles.length - 1);
		idleFor(3100);
		assertEquals(PlaybackState.Playing, audioService.getState());
		assertEquals(titles[0], audioService.getCurrentItem().getTitle());
		assertEquals(titles[0], text(R.id.track_title));
		// Previous from the first track goes round to the last.
		click(R.id.prev);
		assertEquals(titles[titles.length - 1], audioService.getCurrentItem().getTitle());
	}

	@Test
	public void setAsRingtoneNotificationAndAlarmSound() throws Exception {
		open();
		int[] items = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound};
		int[] kinds = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		// The bytes of the first asset track are read from the playlist's asset folder. Each sound
		// kind must start unset, and after its menu item the default URI must resolve to exactly
		// those bytes.
		byte[] asset = app.getAssets().open(audioService.getPlaylist().getFolder() + "/" + files[first("asset")]).readAllBytes();
		for (int i = 0; i < items.length; i++) {
			assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, kinds[i]));
			contextItem(first("asset"), items[i]);
			assertArrayEquals(asset, app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, kinds[i])).readAllBytes());
		}
	}

	@Test
	public void liveStreamOrNoStorageCannotBeASound() throws Exception {
		open();
		contextItem(first("live_stream"), R.string.audio_context_menu_alarm_sound);
		assertEquals("A live stream can't be set as alarm sound", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		contextItem(first("asset"), R.string.audio_context_menu_ringtone);
		assertEquals("Unable to set the ringtone: no external storage", ShadowToast.getTextOfLatestToast());
		// Neither refusal set anything: the alarm from the live stream and the ringtone without
		// storage.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void shareFromTheContextMenuAndTheActionBar() throws Exception {
		open();
		int remote = first("remote");
		contextItem(remote, R.string.audio_context_menu_share);
		Intent shared = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		// A remote track is shared as "Listening to", its title and its URI.
		assertEquals("Listening to " + titles[remote] + " " + uri(remote), shared.getStringExtra(Intent.EXTRA_TEXT));

		// An app that takes text, offered by the share item's action view.
		ActivityInfo notes = new ActivityInfo();
		// A fake activity that accepts ACTION_SEND with text/plain gives the share chooser a
		// target to offer.
		notes.packageName = "org.example.notes";
		notes.name = "org.example.notes.NewNote";
		shadowOf(app.getPackageManager()).addOrUpdateActivity(notes);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(notes.packageName, notes.name),
				new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		MenuItem share = optionsMenu().findItem(R.id.share);
		ActivityChooserView view = (ActivityChooserView) share.getActionProvider().onCreateActionView();
		screen.addContentView(view, new ViewGroup.LayoutParams(-2, -2));
		view.h.performClick();
		shared = shadowOf(screen).getNextStartedActivity();
		assertEquals(notes.name, shared.getComponent().getClassName());
		// Sharing from the action bar sends the current track's title, track 0, without a URI.
		assertEquals("Listening to " + titles[0], shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void trackInfoOfAnAssetTrack() throws Exception {
		open();
		int asset = first("asset");
		// The descriptor's start and length are needed to build the same DataSource the app sets,
		// so the metadata is attached to it. The descriptor is closed right after.
		AssetFileDescriptor file = app.getAssets().openFd(audioService.getPlaylist().getFolder() + "/" + files[asset]);
		addMetadata(DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength()), "Tone Makers", "Sines", "2016");
		file.close();
		contextItem(asset, R.string.audio_context_menu_track_info);
		assertEquals(titles[asset], trackInfo(R.id.title_text));
		assertEquals("Tone Makers", trackInfo(R.id.artist_text));
		assertEquals("Sines", trackInfo(R.id.album_text));
		assertEquals("2016", trackInfo(R.id.year_text));
		assertEquals(descriptions[asset], trackInfo(R.id.description_text));
		assertNull(trackInfo(R.id.shoutcast_text));
	}

	@Test
	public void trackInfoOfARemoteTrack() throws Exception {
		open();
		int remote = first("remote");
		// A remote track's metadata is keyed by its URI.
		addMetadata(DataSource.toDataSource(uri(remote)), "Harbour Master", "Bells", "1999");
		contextItem(remote, R.string.audio_context_menu_track_info);
		assertEquals(titles[remote], trackInfo(R.id.title_text));
		assertEquals("Harbour Master", trackInfo(R.id.artist_text));
		assertEquals("Bells", trackInfo(R.id.album_text));
		assertEquals("1999", trackInfo(R.id.year_text));
	}

	@Test
	public void trackInfoOfTheLiveStream() throws Exception {
		open();
		int live = first("live_stream");
		contextItem(live, R.string.audio_context_menu_track_info);
		String nl = System.getProperty("line.separator");
		assertEquals(titles[live] + nl + nl + "Ship's Bell, live", trackInfo(R.id.title_text));
		assertTrue(trackInfo(R.id.shoutcast_text).startsWith("Status: online" + nl + "Listeners: "));
		assertNull(trackInfo(R.id.artist_text));
	}

	@Test
	public void liveStreamWhosePageCannotBeReadShowsItsTitleOnly() throws Exception {
		open();
		// With the server stopped its page cannot be read, so only the title is shown and the
		// Shoutcast field is hidden.
		shoutcast.stop();
		int live = first("live_stream");
		contextItem(live, R.string.audio_context_menu_track_info);
		assertEquals(titles[live], trackInfo(R.id.title_text));
		assertNull(trackInfo(R.id.shoutcast_text));
	}

	@Test
	public void cancellingGettingTrackInfoLeavesNoDialog() throws Exception {
		open();
		// The fetch is held back, as a slow server would, until the user has cancelled.
		List<Runnable> fetches = new ArrayList<Runnable>();
		// The executor keeps the fetch without running it. It runs only after cancel, and the
		// progress dialog must stay the latest dialog and stay hidden, so the late result opens no
		// info dialog.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		contextItem(first("live_stream"), R.string.audio_context_menu_track_info);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		progress.cancel();
		idle();
		fetches.forEach(Runnable::run);
		idle();
		assertTrue(ShadowDialog.getLatestDialog() == progress && !progress.isShowing());
		// The next request is served as usual.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		int asset = first("asset");
		contextItem(asset, R.string.audio_context_menu_track_info);
		assertEquals(titles[asset], trackInfo(R.id.title_text));
	}

	@Test
	public void refreshExpandsThePlaylistAgain() throws Exception {
		open();
		// The stored playlist is named after the screen class and sits in the app's files
		// directory.
		File stored = new File(app.getFilesDir(), screen.getClass().getSimpleName() + "_playlist.json");
		// Only a playlist with a feed offers refresh in the menu; it was expanded and stored as the
		// screen opened.
		MenuItem refresh = optionsMenu().findItem(R.id.refresh);
		assertEquals(hasFeed, refresh != null);
		// delete returns true only when the file existed, so that must match whether the screen
		// has a feed.
		assertEquals(hasFeed, stored.delete());
		// A screen without a feed has no refresh item, so one is inflated from the default options
		// menu to drive the same handler.
		if (refresh == null) {
			MenuBuilder menu = new MenuBuilder(screen);
			screen.getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
			refresh = menu.findItem(R.id.refresh);
		}
		screen.onOptionsItemSelected(refresh);
		runServices();
		assertTrue(stored.exists());
		assertEquals(titles.length, screen.getListView().getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) row(i).findViewById(android.R.id.text1)).getText().toString());
		}
		// The service plays from the refreshed playlist.
		tap(1);
		assertEquals(titles[1], audioService.getCurrentItem().getTitle());
	}

	@Test
	public void goToCurrentTrack() throws Exception {
		open();
		optionsItem(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutOpensTheAboutDialog() throws Exception {
		open();
		optionsItem(R.id.about);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About SaberRubai", shadowOf(dialog).getTitle().toString());
		assertLine(dialog, R.id.app_version, "Version 1.0");
		assertLine(dialog, R.id.app_developer, "Developed by Example Developer");
		assertLine(dialog, R.id.build_version, "Build 4.6.2/336");
		assertLine(dialog, R.id.copyright, "Copyright 2016");
	}

	private static void assertLine(AlertDialog dialog, int id, String text) {
		TextView line = (TextView) dialog.findViewById(id);
		assertEquals(text, line.getText().toString());
		assertEquals(View.VISIBLE, line.getVisibility());
	}

	@Test
	public void homeGoesBackToTheLauncher() throws Exception {
		open();
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertEquals(ScreenListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rotationKeepsListPositionTrackInfoAndPlayer() throws Exception {
		open();
		click(R.id.pause);
		int live = first("live_stream");
		contextItem(live, R.string.audio_context_menu_track_info);
		String title = trackInfo(R.id.title_text);
		String shoutcastText = trackInfo(R.id.shoutcast_text);
		Dialog before = ShadowDialog.getLatestDialog();
		int top = screen.getListView().getFirstVisiblePosition();
		// contextItem scrolled the list to the live stream's row, which is why the first visible
		// position is above zero.
		assertTrue(top > 0);
		// recreate replaces the activity instance, so screen is reassigned, and the new instance's
		// start intents are delivered.
		controller.recreate();
		screen = controller.get();
		runServices();
		assertEquals(top, screen.getListView().getFirstVisiblePosition());
		// Robolectric does not bring back an activity's managed dialogs (it saves no dialog state):
		// the test does it as the system would for the track info dialog (id 2 in every screen).
		screen.showDialog(2);
		assertTrue(ShadowDialog.getLatestDialog() != before);
		assertEquals(title, trackInfo(R.id.title_text));
		assertEquals(shoutcastText, trackInfo(R.id.shoutcast_text));
		// The service outlives the activity, so it is still paused on track 0.
		assertEquals(PlaybackState.Paused, audioService.getState());
		assertEquals(titles[0], text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
	}
}
