/*
 * Drives Audio146382's playlist manager by running onHandleIntent directly on built intents, then
 * reads the broadcasts it sent and the status it stored. Each test starts from a playlist set in
 * setUp; the file it saves and loads lives in the app's files directory, and the cancel tests send
 * CANCEL through startCommand before the work intent is handled.
 */
package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Audio146382's playlist manager, started with its intents, on the screen's two asset tracks. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Prefix of the manager's actions and broadcasts; X prefixes its extras.
	 */
	private static final String P = "com.CyleRia.SaberRubai.Audio146382.PlaylistManager.";
	private static final String X = "com.CyleRia.SaberRubai.PlaylistManager.extra.";
	private static final String FILE = "Audio146382_playlist.json";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every test starts with the manager's static playlist replaced by one built with only
		// this id and owner.
		Audio146382_PlaylistManager.setPlaylist(new PlaylistBuilder(app).setId("Audio146382/playlist_610270_499528_146382")
				.setOwner("com.CyleRia.SaberRubai.Audio146382").build());
	}

	private Intent intent(String action) {
		return new Intent(P + "action." + action, null, app, Audio146382_PlaylistManager.class);
	}

	private void handle(Intent intent) {
		// The intent is handled at once on the test thread, outside the service's queue.
		Robolectric.buildService(Audio146382_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
	}

	private Intent expand() {
		// Expansion reads the screen's four track arrays and saves the result to FILE when done.
		return intent("EXPAND").putExtra(X + "FILES_RES_ID", R.array.Audio146382_track_files)
				.putExtra(X + "TITLES_RES_ID", R.array.Audio146382_track_titles)
				.putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Audio146382_track_descriptions)
				.putExtra(X + "TRACK_TYPES_RES_ID", R.array.Audio146382_track_types)
				.putExtra(X + "FILENAME", FILE).putExtra(X + "SAVE_AFTER_EXPANDING", true);
	}

	private Intent load() {
		return intent("LOAD").putExtra(X + "FILENAME", FILE);
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Action with the prefix cut off, plus the STATUS extra if present: a
			// PLAYLIST_NOT_LOADED broadcast with STATUS NOT_FOUND reads "PLAYLIST_NOT_LOADED
			// NOT_FOUND".
			actions.add(i.getAction().replace(P + "broadcast.", "") + (i.hasExtra(X + "STATUS") ? " " + i.getStringExtra(X + "STATUS") : ""));
		}
		return actions;
	}

	private List<String> titles(Playlist playlist) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < playlist.size(); i++) {
			// Each entry is the title, a space and the URI.
			titles.add(playlist.getItem(i).getTitle() + " " + playlist.getItem(i).getUri());
		}
		return titles;
	}

	@Test
	public void expandThenSaveThenLoadGivesTheSameTracks() {
		handle(expand());
		assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED]", broadcasts().toString());
		assertEquals(PlaylistStatus.SAVED, Audio146382_PlaylistManager.getStatus(app));
		Playlist expanded = Audio146382_PlaylistManager.getPlaylist();
		// Assets keep their file names; remote and live entries are resolved against the server
		// property, here its default address.
		assertEquals("[Tone A tone_a.ogg, Tone B tone_b.ogg, Harbour Bell http://127.0.0.1:8000/bells/harbour_bell.ogg, Bell Radio http://127.0.0.1:8000/;stream.mp3]", titles(expanded).toString());
		assertEquals("Audio146382/playlist_610270_499528_146382", expanded.getFolder());

		handle(load());
		assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED, PLAYLIST_LOADED]", broadcasts().toString());
		// Loading reports FRESH, not SAVED.
		assertEquals(PlaylistStatus.FRESH, Audio146382_PlaylistManager.getStatus(app));
		Playlist loaded = Audio146382_PlaylistManager.getPlaylist();
		// The loaded playlist is a new object, equal in tracks and order to the expanded one.
		assertTrue(loaded != expanded && loaded.matches(expanded) && loaded.hasSameOrder(expanded));
		assertEquals(titles(expanded), titles(loaded));
	}

	@Test
	public void saveWritesTheCurrentPlaylist() throws Exception {
		handle(intent("SAVE").putExtra(X + "FILENAME", FILE));
		assertEquals("[PLAYLIST_SAVED]", broadcasts().toString());
		assertEquals(PlaylistStatus.SAVED, Audio146382_PlaylistManager.getStatus(app));
		assertTrue(new File(app.getFilesDir(), FILE).isFile());
	}

	@Test
	public void missingFileIsNotFound() {
		handle(load());
		assertEquals("[PLAYLIST_NOT_LOADED NOT_FOUND]", broadcasts().toString());
		assertEquals(PlaylistStatus.NOT_FOUND, Audio146382_PlaylistManager.getStatus(app));
	}

	@Test
	public void fileOlderThanMaxAgeIsStale() throws Exception {
		// A file is saved first, so the load finds one and only its age can fail it.
		new PlaylistStorage(Audio146382_PlaylistManager.getPlaylist()).save(app, FILE);
		File file = new File(app.getFilesDir(), FILE);
		JSONObject json = new JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
		// The timestamp is moved back 25 hours (90,000,000 ms); with a maximum age of 24 hours
		// (86,400,000 ms) the file is too old and reads as STALE.
		json.put("timestamp", System.currentTimeMillis() - 25L * 60 * 60 * 1000);
		OutputStream out = new FileOutputStream(file);
		out.write(json.toString().getBytes("UTF-8"));
		out.close();
		handle(load().putExtra(X + "MAX_AGE_MILLISECS", 24L * 60 * 60 * 1000));
		assertEquals("[PLAYLIST_NOT_LOADED STALE]", broadcasts().toString());
		assertEquals(PlaylistStatus.STALE, Audio146382_PlaylistManager.getStatus(app));
	}

	@Test
	public void cancelStopsTheLoad() throws Exception {
		new PlaylistStorage(Audio146382_PlaylistManager.getPlaylist()).save(app, FILE);
		// CANCEL goes through startCommand before the load is handled, so the load reports
		// CANCELLED_LOADING although a saved file exists.
		Audio146382_PlaylistManager manager = Robolectric.buildService(Audio146382_PlaylistManager.class, intent("CANCEL"))
				.create().startCommand(0, 1).get();
		manager.onHandleIntent(load());
		assertEquals("[ERROR CANCELLED_LOADING]", broadcasts().toString());
		assertEquals(PlaylistStatus.CANCELLED_LOADING, Audio146382_PlaylistManager.getStatus(app));
	}

	@Test
	public void fileThatIsNoPlaylistIsAnErrorAndNoLongerLoading() throws Exception {
		// A file that is not JSON makes the load end in ERROR_LOADING.
		OutputStream out = new FileOutputStream(new File(app.getFilesDir(), FILE));
		out.write("no playlist".getBytes("UTF-8"));
		out.close();
		handle(load());
		assertEquals("[PLAYLIST_NOT_LOADED ERROR_LOADING]", broadcasts().toString());
		assertEquals(PlaylistStatus.ERROR_LOADING, Audio146382_PlaylistManager.getStatus(app));
	}

	@Test
	public void cancelBeforeExpandIsReportedOnce() {
		Audio146382_PlaylistManager manager = Robolectric.buildService(Audio146382_PlaylistManager.class, intent("CANCEL"))
				.create().startCommand(0, 1).get();
		manager.onHandleIntent(expand());
		// One ERROR broadcast, with no PLAYLIST_EXPANDED or PLAYLIST_SAVED.
		assertEquals("[ERROR CANCELLED_EXPANDING]", broadcasts().toString());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio146382_PlaylistManager.getStatus(app));
	}

	@Test
	public void expandingReadsAFeedFromTheServerOnThisMachine() throws Exception {
		// A local server serves one RSS channel with one episode whose enclosure is a relative
		// path.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feeds/news.xml", exchange -> {
			byte[] rss = ("<rss><channel><title>News</title><item><title>Monday</title><description>First</description>"
					+ "<pubDate>Mon, 06 Jan 2025 08:00:00 GMT</pubDate><enclosure url=\"episodes/monday.mp3\" type=\"audio/mpeg\"/></item>"
					+ "</channel></rss>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, rss.length);
			exchange.getResponseBody().write(rss);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The server property makes both the feed entry and the enclosure resolve against this
		// server.
		System.setProperty(TrackType.SERVER_PROPERTY, base);
		try {
			Playlist playlist = new PlaylistExpander("Audio146382/playlist_610270_499528_146382", null)
					.addTracks(new String[] {"tone_a.ogg", "feeds/news.xml"}, new String[] {"Tone A", "News"},
							new String[] {"", ""}, new String[] {"asset", "feed"}).build();
			// The feed's one episode takes the feed's place, so the asset and the episode make two
			// tracks.
			assertEquals(2, playlist.size());
			AudioItem episode = playlist.getItem(1);
			assertEquals(base + "episodes/monday.mp3", episode.getUri());
			// The episode's title comes from its item, its album from the channel title, its year
			// from pubDate, and its type is REMOTE.
			assertEquals("Monday News 2025 REMOTE", episode.getTitle() + " " + episode.getAlbum() + " " + episode.getYear() + " " + episode.getTrackType());
		} finally {
			// Cleared so later tests see the default server again.
			System.clearProperty(TrackType.SERVER_PROPERTY);
			server.stop(0);
		}
	}
}
