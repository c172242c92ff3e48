package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.CyleRia.SaberRubai.stub.ShoutcastStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Opens a screen from the launcher by its label and drives it as a user and the system do: its
 * views, menus, dialogs and toasts, its own arrays and the services, run as the system would run
 * them (the bound AudioService is one real instance, the started services get their intents). The
 * remote and live tracks are on the Shoutcast stand-in on this machine.
 */
abstract class ScreenTestBase {
	/**
	 * The exact text of the screen's row in the launcher.
	 */
	private final String label;
	Application app;
	AudioService audioService;
	/**
	 * Kept so a test can recreate the activity; screen must then be reassigned from
	 * controller.get().
	 */
	ActivityController<? extends SherlockListActivity> controller;
	SherlockListActivity screen;
	ShoutcastStandIn shoutcast;
	/** The screen's tracks as its arrays name them, each feed replaced by its episodes. */
	String[] files, titles, descriptions, types;
	/**
	 * Set by expandFeeds when any track type is "feed"; false otherwise.
	 */
	boolean hasFeed;

	ScreenTestBase(String label) {
		this.label = label;
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The host's part: every track lasts 3 s and is prepared at once; an asset is known by its
		// place in the package.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// External storage is reported as mounted by default; a test that needs it missing
		// switches the state itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An asset descriptor source becomes a string keyed by its offset, so a descriptor at
		// offset 4096 becomes "asset@4096". Metadata added for that same descriptor range can then
		// be found again.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// AsyncTask work runs inline on the calling thread, so results are in place when a helper
		// returns. The cancel test swaps this executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shoutcast = new ShoutcastStandIn(0, "Ship's Bell, live", 32);
		shoutcast.start();
		System.setProperty(TrackType.SERVER_PROPERTY, "http://127.0.0.1:" + shoutcast.getPort() + "/");
		// The same instance is bound and also receives start commands in runServices, so the tests
		// read one service state through audioService.
		audioService = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				audioService.onBind(null));
	}

	@After
	public void tearDown() {
		System.clearProperty(TrackType.SERVER_PROPERTY);
		shoutcast.stop();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Gives the services the intents the screen started them with. */
	void runServices() throws Exception {
		idle();
		// Intents for AudioService go to the bound instance through onStartCommand with flags 0
		// and startId 1, not to a new service, so playback state stays in one place. The looper is
		// idled after each intent because handling one may queue another.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; idle()) {
			Class<?> service = Class.forName(i.getComponent().getClassName());
			if (service == AudioService.class) {
				audioService.onStartCommand(i, 0, 1);
			} else if (IntentService.class.isAssignableFrom(service)) {
				Method handle = service.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(Robolectric.buildService(service.asSubclass(IntentService.class), i).create().get(), i);
			}
		}
	}

	String[] array(String prefix, String name) {
		// The resource name is the prefix joined to the suffix, for example a screen class named X
		// reads X_track_files.
		return app.getResources().getStringArray(app.getResources().getIdentifier(prefix + name, "array", app.getPackageName()));
	}

	/** Taps the screen's row in the launcher and starts what it opens, as a new process would. */
	void open() throws Exception {
		ScreenListActivity launcher = Robolectric.buildActivity(ScreenListActivity.class).setup().get();
		ListView rows = launcher.getListView();
		int row = 0;
		// A linear search by row text; a label not in the launcher runs past the last row, and
		// getItem then throws, which fails the test.
		while (!label.equals(rows.getAdapter().getItem(row))) {
			row++;
		}
		shadowOf(rows).performItemClick(row);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		Class<? extends SherlockListActivity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(SherlockListActivity.class);
		// The screen class's simple name is the prefix of its resource arrays.
		String prefix = type.getSimpleName();
		// A new process holds no playlist in the screen's manager.
		for (Field field : Class.forName(type.getName() + "_PlaylistManager").getDeclaredFields()) {
			// The manager class is found by name, as the screen class name followed by
			// _PlaylistManager. Its static Playlist fields are nulled so that the screen cannot
			// reuse a playlist an earlier open left there.
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == Playlist.class) {
				field.setAccessible(true);
				field.set(null, null);
			}
		}
		files = array(prefix, "_track_files");
		titles = array(prefix, "_track_titles");
		descriptions = array(prefix, "_track_descriptions");
		types = array(prefix, "_track_types");
		// expandFeeds needs files and types already loaded, and it needs the server property from
		// setUp, because uri() builds the feed address from both.
		expandFeeds();
		// setup drives the activity through create, start and resume. runServices then delivers
		// the intents the screen started during startup.
		controller = Robolectric.buildActivity(type, intent).setup();
		screen = controller.get();
		runServices();
	}

	/**
	 * The list shows a feed as its episodes (its items with an enclosure), as the server has them,
	 * each a remote track in the feed's place.
	 */
	private void expandFeeds() throws Exception {
		// Four parallel lists are rebuilt. A non-feed entry is copied unchanged, and a feed entry
		// is replaced in its own place by its episodes, so later indices shift. For example,
		// asset, feed, live_stream with a two-episode feed gives asset, remote, remote,
		// live_stream.
		List<String> f = new ArrayList<String>(), t = new ArrayList<String>(), d = new ArrayList<String>(), k = new ArrayList<String>();
		for (int i = 0; i < types.length; i++) {
			if (!"feed".equals(types[i])) {
				f.add(files[i]);
				t.add(titles[i]);
				d.add(descriptions[i]);
				k.add(types[i]);
				continue;
			}
			hasFeed = true;
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(uri(i)).getElementsByTagName("item");
			for (int n = 0; n < items.getLength(); n++) {
				Element item = (Element) items.item(n);
				if (item.getElementsByTagName("enclosure").getLength() > 0) {
					f.add(((Element) item.getElementsByTagName("enclosure").item(0)).getAttribute("url"));
					t.add(item.getElementsByTagName("title").item(0).getTextContent().trim());
					d.add(item.getElementsByTagName("description").item(0).getTextContent().trim());
					k.add("remote");
				}
			}
		}
		files = f.toArray(new String[0]);
		titles = t.toArray(new String[0]);
		descriptions = d.toArray(new String[0]);
		types = k.toArray(new String[0]);
	}

	/** The index of the first track of a type in the screen's arrays. */
	int first(String type) {
		// Returns -1 when no track has that type.
		return Arrays.asList(types).indexOf(type);
	}

	String uri(int track) {
		// The URI comes from the track's type name and its file entry, the same way for every
		// type.
		return TrackType.fromName(types[track]).uriOf(files[track]);
	}

	String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		runServices();
	}

	/** The list's row for a track, scrolled into view. */
	View row(int position) {
		ListView list = screen.getListView();
		// Selecting the row scrolls it into view. Idling lets the list lay out, and the child
		// index is relative to the first visible position, because a ListView holds views only for
		// visible rows.
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	void tap(int position) throws Exception {
		shadowOf(screen.getListView()).performItemClick(position);
		runServices();
	}

	/** Long-presses a row and picks an item of its context menu. */
	void contextItem(int row, int title) throws Exception {
		// The context menu shows as an AlertDialog whose list items are the menu items. The wanted
		// item is found by comparing with the string resource, and a missing title runs past the
		// end and throws.
		assertTrue(screen.getListView().showContextMenuForChild(row(row)));
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		int i = 0;
		while (!screen.getString(title).equals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
			i++;
		}
		shadowOf(items).performItemClick(i);
		runServices();
	}

	MenuBuilder optionsMenu() {
		// A fresh menu is created and prepared each time, as the framework would do, so checked
		// states and visibility reflect the screen's current state.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	void optionsItem(int id) throws Exception {
		// findItem gives null for an item the screen did not add.
		screen.onOptionsItemSelected(optionsMenu().findItem(id));
		runServices();
	}

	String stored(String key) {
		// Reads the preferences file the screens store playlist and repeat modes in; null when the
		// key was never written.
		return app.getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE).getString(key, null);
	}

	int drawable(int id) {
		// Gives the resource id the drawable was created from, so tests compare it directly with
		// R.drawable ids.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	String trackInfo(int id) {
		View view = ShadowDialog.getLatestDialog().findViewById(id);
		// A hidden field yields null, so a test can assert that a field is absent with assertNull.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	void addMetadata(DataSource source, String artist, String album, String year) {
		// The values are registered for the given source, and Robolectric's retriever returns them
		// when the app sets the same source.
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
	}

}
