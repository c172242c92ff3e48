package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.CyleRia.SaberRubai.stub.ShoutcastStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The first screen, opened from the launcher as a user would, with the services it starts run as
 * the system would run them: the bound AudioService is one real instance, the started services get
 * their intents. Its playlist: two asset tracks, a remote track and a live stream.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio146382Test {
	private static final String FOLDER = "Audio146382/playlist_610270_499528_146382/";
	private Application app;
	private AudioService audioService;
	private ActivityController<Audio146382> controller;
	private Audio146382 screen;
	private ShoutcastStandIn shoutcast;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The host's part: every track lasts 3 s and is prepared at once; an asset is known by its
		// place in the package.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The remote and live tracks are on the Shoutcast stand-in, on this machine.
		shoutcast = new ShoutcastStandIn(0, "Ship's Bell, live", 32);
		shoutcast.start();
		System.setProperty(TrackType.SERVER_PROPERTY, "http://127.0.0.1:" + shoutcast.getPort() + "/");
		Audio146382_PlaylistManager.setPlaylist(null);
		audioService = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				audioService.onBind(null));
	}

	@After
	public void tearDown() {
		System.clearProperty(TrackType.SERVER_PROPERTY);
		shoutcast.stop();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives the services the intents the screen started them with. */
	private void runServices() {
		idle();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; idle()) {
			String name = i.getComponent().getClassName();
			if (name.equals(AudioService.class.getName())) {
				audioService.onStartCommand(i, 0, 1);
			} else if (name.equals(Audio146382_PlaylistManager.class.getName())) {
				Robolectric.buildService(Audio146382_PlaylistManager.class, i).create().get().onHandleIntent(i);
			} else if (name.equals(SetRingtoneService.class.getName())) {
				Robolectric.buildService(SetRingtoneService.class, i).create().get().onHandleIntent(i);
			}
		}
	}

	/** Taps the screen's row in the launcher and starts what it opens. */
	private ScreenListActivity open() {
		ScreenListActivity launcher = Robolectric.buildActivity(ScreenListActivity.class).setup().get();
		ListView rows = launcher.getListView();
		int row = 0;
		while (!"Bells and Streams".equals(rows.getAdapter().getItem(row))) {
			row++;
		}
		shadowOf(rows).performItemClick(row);
		controller = Robolectric.buildActivity(Audio146382.class, shadowOf(launcher).getNextStartedActivity()).setup();
		screen = controller.get();
		runServices();
		return launcher;
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		runServices();
	}

	/** The list's row for a track, scrolled into view. */
	private View row(int position) {
		ListView list = screen.getListView();
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Long-presses a row and picks an item of its context menu. */
	private void contextItem(int row, int title) {
		assertTrue(screen.getListView().showContextMenuForChild(row(row)));
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		int i = 0;
		while (!screen.getString(title).equals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
			i++;
		}
		shadowOf(items).performItemClick(i);
		runServices();
	}

	private MenuBuilder optionsMenu() {
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	private void optionsItem(int id) {
		screen.onOptionsItemSelected(optionsMenu().findItem(id));
		runServices();
	}

	private String stored(String key) {
		return app.getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE).getString(key, null);
	}

	private int drawable(int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String trackInfo(int id) {
		View view = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(id);
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	@Test
	public void listShowsThePlaylistAndPlaysItsFirstTrack() {
		open();
		ListView list = screen.getListView();
		assertEquals(4, list.getAdapter().getCount());
		String[] titles = {"Tone A", "Tone B", "Harbour Bell", "Bell Radio"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) row(i).findViewById(android.R.id.text1)).getText().toString());
		}
		assertEquals("A sine tone at 440 Hz", ((TextView) row(0).findViewById(android.R.id.text2)).getText().toString());
		assertEquals("http://127.0.0.1:" + shoutcast.getPort() + "/;stream.mp3", screen.mPlaylist.getUri(3));
		assertEquals(PlaybackState.Playing, audioService.getState());
		assertEquals("Tone A", text(R.id.track_title));
	}

	@Test
	public void tappingARowPlaysIt() {
		open();
		shadowOf(screen.getListView()).performItemClick(1);
		runServices();
		assertEquals("Tone B", audioService.getCurrentItem().getTitle());
		assertEquals("Tone B", text(R.id.track_title));
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertTrue(seekBar.isEnabled());
		assertEquals(3000, seekBar.getMax());
		assertEquals("0:03", text(R.id.time_total));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("0:02", text(R.id.time_current));
		assertTrue(seekBar.getProgress() >= 2000);
	}

	@Test
	public void playPauseStopPreviousNext() {
		open();
		click(R.id.pause);
		assertEquals(PlaybackState.Paused, audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
		// While paused the current time blinks.
		View time = screen.findViewById(R.id.time_current);
		int before = time.getVisibility();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(time.getVisibility() != before);
		click(R.id.play);
		assertEquals(PlaybackState.Playing, audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.VISIBLE, time.getVisibility());
		click(R.id.next);
		assertEquals("Tone B", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Tone A", text(R.id.track_title));
		optionsItem(R.id.stop);
		assertEquals(PlaybackState.Stopped, audioService.getState());
		assertEquals("", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void draggingTheSeekBarSeeks() {
		open();
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		idle();
		assertEquals(1500, audioService.getPosition());
		assertEquals("0:01", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatAreStoredAndShown() {
		open();
		click(R.id.indicator_shuffle_box);
		assertEquals("SHUFFLE", stored("PLAYLIST_MODE"));
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawable(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SHUFFLE, audioService.getPlayOrder());
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		optionsItem(R.id.shuffle_mode_off);
		assertEquals("SEQUENTIAL", stored("PLAYLIST_MODE"));
		assertEquals(R.drawable.ic_indicator_shuffle_off, drawable(R.id.indicator_shuffle));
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
		assertTrue(optionsMenu().findItem(R.id.repeat_mode_all).isChecked());
	}

	@Test
	public void setAsRingtoneNotificationAndAlarmSound() {
		open();
		int[] items = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound};
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		for (int i = 0; i < items.length; i++) {
			assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
			contextItem(1, items[i]);
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
		}
	}

	@Test
	public void liveStreamOrNoStorageCannotBeASound() {
		open();
		contextItem(3, R.string.audio_context_menu_alarm_sound);
		assertEquals("A live stream can't be set as alarm sound", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		contextItem(0, R.string.audio_context_menu_ringtone);
		assertEquals("Unable to set the ringtone: no external storage", ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void shareFromTheContextMenuAndTheActionBar() throws Exception {
		open();
		contextItem(2, R.string.audio_context_menu_share);
		Intent shared = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("Listening to Harbour Bell " + screen.mPlaylist.getUri(2), shared.getStringExtra(Intent.EXTRA_TEXT));

		// An app that takes text, offered by the share item's action view.
		ActivityInfo notes = new ActivityInfo();
		notes.packageName = "org.example.notes";
		notes.name = "org.example.notes.NewNote";
		shadowOf(app.getPackageManager()).addOrUpdateActivity(notes);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(notes.packageName, notes.name),
				new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		MenuItem share = optionsMenu().findItem(R.id.share);
		ActivityChooserView view = (ActivityChooserView) share.getActionProvider().onCreateActionView();
		screen.addContentView(view, new android.view.ViewGroup.LayoutParams(-2, -2));
		view.h.performClick();
		shared = shadowOf(screen).getNextStartedActivity();
		assertEquals(notes.name, shared.getComponent().getClassName());
		assertEquals("Listening to Tone A", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void trackInfoOfAnAssetTrack() throws Exception {
		AssetFileDescriptor file = app.getAssets().openFd(FOLDER + "tone_b.ogg");
		DataSource source = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		file.close();
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Makers");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Sines");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
		open();
		contextItem(1, R.string.audio_context_menu_track_info);
		assertEquals("Tone B", trackInfo(R.id.title_text));
		assertEquals("Tone Makers", trackInfo(R.id.artist_text));
		assertEquals("Sines", trackInfo(R.id.album_text));
		assertEquals("2016", trackInfo(R.id.year_text));
		assertEquals("A sine tone at 660 Hz", trackInfo(R.id.description_text));
		assertNull(trackInfo(R.id.shoutcast_text));
	}

	@Test
	public void trackInfoOfARemoteTrack() {
		open();
		DataSource source = DataSource.toDataSource(screen.mPlaylist.getUri(2));
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Harbour Master");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Bells");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		contextItem(2, R.string.audio_context_menu_track_info);
		assertEquals("Harbour Bell", trackInfo(R.id.title_text));
		assertEquals("Harbour Master", trackInfo(R.id.artist_text));
		assertEquals("1999", trackInfo(R.id.year_text));
	}

	@Test
	public void trackInfoOfTheLiveStream() {
		open();
		contextItem(3, R.string.audio_context_menu_track_info);
		String nl = System.getProperty("line.separator");
		assertEquals("Bell Radio" + nl + nl + "Ship's Bell, live", trackInfo(R.id.title_text));
		assertTrue(trackInfo(R.id.shoutcast_text).startsWith("Status: online" + nl + "Listeners: "));
		assertNull(trackInfo(R.id.artist_text));
	}

	@Test
	public void liveStreamWhosePageCannotBeReadShowsItsTitleOnly() {
		open();
		shoutcast.stop();
		contextItem(3, R.string.audio_context_menu_track_info);
		assertEquals("Bell Radio", trackInfo(R.id.title_text));
		assertNull(trackInfo(R.id.shoutcast_text));
		assertEquals(screen.mPlaylist.getUri(3), screen.mLastBadHtml);
	}

	@Test
	public void cancellingGettingTrackInfoLeavesNoDialog() {
		open();
		// The fetch is held back, as a slow server would, until the user has cancelled.
		java.util.List<Runnable> fetches = new java.util.ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		contextItem(3, R.string.audio_context_menu_track_info);
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof android.app.ProgressDialog && progress.isShowing());
		progress.cancel();
		idle();
		fetches.forEach(Runnable::run);
		idle();
		assertTrue(ShadowDialog.getLatestDialog() == progress && !progress.isShowing());
		assertTrue(!screen.mShowingTrackInfo);
	}

	@Test
	public void refreshExpandsThePlaylistAgain() {
		open();
		// Only a playlist with a feed offers refresh in the menu; this one has none.
		assertNull(optionsMenu().findItem(R.id.refresh));
		MenuBuilder menu = new MenuBuilder(screen);
		screen.getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		screen.onOptionsItemSelected(menu.findItem(R.id.refresh));
		runServices();
		assertEquals(PlaylistStatus.SAVED, Audio146382_PlaylistManager.getStatus(app));
		assertTrue(screen.mPlaylist == Audio146382_PlaylistManager.getPlaylist());
		assertEquals(4, screen.getListView().getAdapter().getCount());
		assertTrue(screen.mPlaylist.matches(audioService.getPlaylist()));
	}

	@Test
	public void goToCurrentTrack() {
		open();
		optionsItem(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutOpensTheAboutDialog() {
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
	public void homeGoesBackToTheLauncher() {
		open();
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertEquals(ScreenListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rotationKeepsListPositionTrackInfoAndPlayer() {
		open();
		click(R.id.pause);
		contextItem(3, R.string.audio_context_menu_track_info);
		String title = trackInfo(R.id.title_text);
		String shoutcastText = trackInfo(R.id.shoutcast_text);
		int first = screen.getListView().getFirstVisiblePosition();
		assertTrue(first > 0);
		controller.recreate();
		screen = controller.get();
		runServices();
		assertEquals(first, screen.getListView().getFirstVisiblePosition());
		// Robolectric does not bring back an activity's managed dialogs: the test does it as the
		// system would (create, prepare, show).
		assertTrue(screen.mShowingTrackInfo);
		screen.showDialog(2);
		assertEquals(title, trackInfo(R.id.title_text));
		assertEquals(shoutcastText, trackInfo(R.id.shoutcast_text));
		assertEquals(PlaybackState.Paused, audioService.getState());
		assertEquals("Tone A", text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
	}
}
