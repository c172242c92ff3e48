/*
 * Drives AudioCacheService through its intents against a local HTTP server: a download fills the
 * cache and broadcasts its progress, a delete removes the file, a saved cache loads back into a
 * fresh service, and a download from a closed port ends in an error. The helpers each run one step
 * of the chain, so tests call them in the order the service starts its workers.
 */
package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cache service started with its intents. The services it starts (downloader, saver, loader)
 * are run by the test, as the system would, and their broadcasts delivered by idling the main
 * looper. Remote tracks come from a JDK HTTP server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * The body the server sends; the cached file must equal it.
	 */
	private static final byte[] TRACK = "a short remote track".getBytes();
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// External storage reports as mounted for every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTasks run inline on the calling thread, so their work ends before the call returns.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Port 0 picks a free loopback port, which trackUri reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Requests for /track.mp3 get TRACK as audio/mpeg with its exact length.
		server.createContext("/track.mp3", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, TRACK.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(TRACK);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static Intent intent(String action, String extra, String value) {
		// Action and extra names get fixed prefixes: intent("DOWNLOAD", "FROM_URI", uri) has
		// action com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD and puts uri under
		// com.CyleRia.SaberRubai.extra.FROM_URI.
		Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action." + action, null,
				RuntimeEnvironment.getApplication(), AudioCacheService.class);
		intent.putExtra("com.CyleRia.SaberRubai.extra." + extra, value);
		return intent;
	}

	private Intent nextStarted(Class<?> service) {
		// Takes the oldest started-service intent not yet taken and checks it targets the given
		// class, so calls must follow the order the service starts its workers.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		return started;
	}

	/**
	 * Every broadcast sent so far in the test, in order, with the package prefix cut off:
	 * com.CyleRia.SaberRubai.AudioCache.broadcast.SAVED becomes AudioCache.broadcast.SAVED.
	 */
	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			actions.add(sent.getAction().replace("com.CyleRia.SaberRubai.", ""));
		}
		return actions;
	}

	/** DOWNLOAD, then the downloader it starts, then its replies to the service. */
	private AudioCacheService download(ServiceController<AudioCacheService> controller, String uri) {
		// startCommand(0, 1): no flags, start id 1.
		controller.withIntent(intent("DOWNLOAD", "FROM_URI", uri)).startCommand(0, 1);
		Intent download = nextStarted(FileDownloader.class);
		// onHandleIntent runs on the test thread, so the download from the server ends here.
		Robolectric.buildService(FileDownloader.class, download).create().get().onHandleIntent(download);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private String trackUri() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/track.mp3";
	}

	@Test
	public void downloadCopiesTheRemoteTrackIntoTheCache() throws Exception {
		String uri = trackUri();
		AudioCacheService service = download(Robolectric.buildService(AudioCacheService.class).create(), uri);

		assertTrue(service.isCached(uri));
		File file = new File(service.getFileName(uri));
		// The cache file sits directly in the directory named by the service's getName.
		assertEquals(new File(service.getName()), file.getParentFile());
		assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
		assertEquals(CacheState.DOWNLOADED, service.getState(uri));
		// A finished download is marked keep-alive.
		assertTrue(service.getItem(uri).isKeepAlive());
		// containsAll ignores order and any other broadcasts in between.
		assertTrue(broadcasts().containsAll(Arrays.asList("AudioCache.broadcast.DOWNLOADING",
				"AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.STATUS_CHANGE")));
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception {
		String uri = trackUri();
		ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
		AudioCacheService service = download(controller, uri);
		File file = new File(service.getFileName(uri));
		assertTrue(file.exists());

		// A second command on the same service, hence start id 2.
		controller.withIntent(intent("DELETE", "FROM_URI", uri)).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(file.exists());
		// Deleting keeps the entry, back in READY, and clears keep-alive.
		assertEquals(CacheState.READY, service.getState(uri));
		assertFalse(service.getItem(uri).isKeepAlive());
		assertTrue(broadcasts().contains("AudioCache.broadcast.DELETED"));
	}

	@Test
	public void savedCacheLoadsBackInANewService() {
		String uri = trackUri();
		ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
		// The entry is set up by hand, without any download: a local path, PAUSED at progress
		// 42000, and keep-alive; a second URI gets only a progress.
		AudioCacheService service = first.get();
		String path = service.getLocalPath(uri);
		service.setFilePath(uri, path);
		service.setStateWithProgress(uri, 42000, CacheState.PAUSED);
		service.setKeepAlive(uri, true);
		service.setProgress("http://127.0.0.1/other.mp3", 7000);

		first.withIntent(intent("SAVE_CACHE", "FILENAME", "test_cache.dat")).startCommand(0, 1);
		Intent save = nextStarted(AudioCacheSaver.class);
		Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
		shadowOf(Looper.getMainLooper()).idle();
		// The first service is destroyed before the second is built, so the second can learn the
		// entries only from the saved file.
		first.destroy();
		assertTrue(broadcasts().contains("AudioCache.broadcast.SAVED"));

		ServiceController<AudioCacheService> second = Robolectric.buildService(AudioCacheService.class).create();
		second.withIntent(intent("LOAD_CACHE", "FILENAME", "test_cache.dat")).startCommand(0, 1);
		Intent load = nextStarted(AudioCacheLoader.class);
		Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
		shadowOf(Looper.getMainLooper()).idle();

		AudioCacheService loaded = second.get();
		assertTrue(broadcasts().contains("AudioCache.broadcast.LOADED"));
		// The loaded service records which file it loaded.
		assertEquals("test_cache.dat", loaded.loadedFile);
		assertEquals(path, loaded.getFileName(uri));
		assertEquals(CacheState.PAUSED, loaded.getState(uri));
		assertEquals(42000, loaded.getItem(uri).progress);
		assertTrue(loaded.getItem(uri).isKeepAlive());
		assertEquals(7000, loaded.getItem("http://127.0.0.1/other.mp3").progress);
		// The second URI keeps its progress of 7000 yet does not count as cached.
		assertFalse(loaded.isCached("http://127.0.0.1/other.mp3"));
	}

	@Test
	public void downloadFromAnAddressWhereNothingListensReportsTheError() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once yields a port on which nothing listens, so
		// the download's connection fails.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		String uri = "http://127.0.0.1:" + port + "/track.mp3";
		AudioCacheService service = download(Robolectric.buildService(AudioCacheService.class).create(), uri);

		assertEquals(CacheState.ERROR, service.getState(uri));
		assertFalse(new File(service.getFileName(uri)).exists());
		// The last broadcast sent must be the error, carrying a non-empty FILE extra.
		Intent error = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.CyleRia.SaberRubai.AudioCache.broadcast.ERROR", error.getAction());
		assertTrue(error.getStringExtra("com.CyleRia.SaberRubai.extra.FILE").length() > 0);
	}
}
