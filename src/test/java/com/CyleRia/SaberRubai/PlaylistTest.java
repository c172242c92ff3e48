/*
 * Builds a playlist of twenty asset tracks and checks one rule of shuffling. The shuffled order
 * must contain every track exactly once and must begin with the track that was current. The test
 * walks the order with manual advances until the playlist reports there is no next track.
 */
package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The playlist's rule for shuffling. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * Every track is an asset that differs from the others only by file and title, for example
	 * t3.ogg titled T3. The playlist starts in sequential order with the given repeat mode.
	 */
	private static Playlist playlist(int tracks, RepeatMode repeat) {
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < tracks; i++) {
			items.add(new AudioItem("t" + i + ".ogg", "T" + i, "", TrackType.ASSET, "", "", ""));
		}
		return new Playlist("id", "owner", PlaylistSource.AUTOMATIC, items, PlayOrder.SEQUENTIAL, repeat);
	}

	@Test
	public void shuffleKeepsEveryTrackOnceAndStartsAtTheCurrentOne() {
		Playlist playlist = playlist(20, RepeatMode.OFF);
		// The current index is set before shuffling, so the shuffle has a current track that it
		// must keep in front.
		playlist.setCurrentIndex(7);
		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		playlist.shuffle();
		Set<Integer> played = new TreeSet<Integer>();
		played.add(playlist.getCurrentIndex());
		// With repeat OFF, advance returns false after the last track of the order, so the loop
		// ends. An add that returns false would mean a track came twice, and 20 distinct indices
		// means each track came once.
		while (playlist.advance(AdvanceMode.MANUAL)) {
			assertTrue(played.add(playlist.getCurrentIndex()));
		}
		assertEquals(20, played.size());
		assertEquals(7, playlist.getOrder()[0]);
	}
}
