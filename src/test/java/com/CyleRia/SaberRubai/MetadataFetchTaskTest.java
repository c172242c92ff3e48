package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.CyleRia.SaberRubai.stub.ShoutcastStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Track info through the tasks the screens start behind the "getting track info" dialog. */
@RunWith(RobolectricTestRunner.class)
public class MetadataFetchTaskTest {
	private final List<Object> delivered = new ArrayList<Object>();
	private ShoutcastStandIn standIn;

	private final TrackLoadListener streamListener = new TrackLoadListener() {
		public void onLoaded(ShoutcastMetadata metadata) {
			delivered.add(metadata);
		}

		public void onError(String url, int errorCode) {
			delivered.add(errorCode + " " + url);
		}
	};

	@After
	public void stopStandIn() {
		if (standIn != null) {
			standIn.stop();
		}
	}

	private String startStandIn() throws Exception {
		standIn = new ShoutcastStandIn(0, "Night Train, live", 32);
		standIn.start();
		return "http://127.0.0.1:" + standIn.getPort() + "/;stream.mp3";
	}

	@Test
	public void liveStreamGivesStatusListenersAndSongTitle() throws Exception {
		String uri = startStandIn();
		InputStream listening = new URL(uri).openStream();
		listening.read(new byte[4]);
		MetadataFetchTask task = new MetadataFetchTask(streamListener);
		task.execute(uri).get();
		shadowOf(Looper.getMainLooper()).idle();
		listening.close();

		ShoutcastMetadata metadata = (ShoutcastMetadata) delivered.get(0);
		assertEquals(1, delivered.size());
		assertEquals(1, metadata.getStatus());
		assertEquals(1, metadata.getCurrentListeners());
		assertEquals(1, metadata.getPeakListeners());
		assertEquals(32, metadata.getMaxListeners());
		assertEquals(128, metadata.getBitrate());
		assertEquals("Night Train, live", metadata.getSongTitle());
	}

	@Test
	public void unreadablePageReportsTheBadUrlAndGivesEmptyInfo() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		String uri = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		closed.close();
		new MetadataFetchTask(streamListener).execute(uri).get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("-1 " + uri, delivered.get(0));
		assertSame(ShoutcastMetadata.empty(), delivered.get(1));
	}

	@Test
	public void assetTrackGivesArtistAlbumAndYear() throws Exception {
		File track = File.createTempFile("track", ".mp3");
		track.deleteOnExit();
		AssetFileDescriptor file = new AssetFileDescriptor(
				ParcelFileDescriptor.open(track, ParcelFileDescriptor.MODE_READ_ONLY), 0, track.length());
		DataSource source = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Saber");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Rubai");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
		final TrackInfo[] info = new TrackInfo[1];
		new AssetFetchTask(new TrackInfoCallback2() {
			public void onTrackInfo(TrackInfo trackInfo) {
				info[0] = trackInfo;
			}
		}).execute(file).get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Saber", info[0].getArtist());
		assertEquals("Rubai", info[0].getAlbum());
		assertEquals("2012", info[0].getYear());
	}

	@Test
	public void cancelledTaskDeliversNothing() throws Exception {
		String uri = startStandIn();
		final List<Thread> workers = new ArrayList<Thread>();
		ShadowPausedAsyncTask.overrideExecutor(runnable -> {
			Thread worker = new Thread(runnable);
			workers.add(worker);
			worker.start();
		});
		MetadataFetchTask task = new MetadataFetchTask(streamListener);
		task.execute(uri);
		task.cancel(true);
		workers.get(0).join();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, delivered.size());
	}
}
