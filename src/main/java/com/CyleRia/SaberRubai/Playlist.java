/*
 * Pairs a fixed track list with mutable navigation state. The order array maps play positions to
 * list indices, and currentIndex is a list index, so advance and previous find the current track's
 * position in order and step from there. PlaylistBuilder, PlaylistExpander and PlaylistStorage
 * create playlists, and PlaylistStorage restores one with setOrder and then setCurrentIndex. No
 * method takes a lock.
 */
package com.CyleRia.SaberRubai;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A screen's playlist: its tracks in list order, the current track, and the play order that next
 * and previous follow (as listed, or shuffled: every track once, in a random order), the repeat
 * mode and the last playback state. The id also names the playlist's asset folder, and the name is
 * its owner's class name.
 */
public final class Playlist {
	private final String id;
	private final String name;
	private final PlaylistSource source;
	private final List<AudioItem> items;
	/** The play order: list indices, each once. */
	private int[] order;
	private int currentIndex;
	private PlayOrder playOrder;
	private RepeatMode repeatMode;
	private PlaybackState playbackState = PlaybackState.Stopped;

	Playlist(String id, String name, PlaylistSource source, List<AudioItem> items, PlayOrder playOrder,
			RepeatMode repeatMode) {
		this.id = id;
		this.name = name;
		this.source = source;
		// Copied and then wrapped, so later changes to the caller's list never reach the playlist
		// and its size stays fixed; order's length relies on that.
		this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
		// Null play order and repeat mode fall back to SEQUENTIAL and OFF, so a new playlist never
		// starts with null ones.
		this.playOrder = playOrder != null ? playOrder : PlayOrder.SEQUENTIAL;
		this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
		// Starts as the identity order, e.g. [0, 1, 2] for three tracks, which is the SEQUENTIAL
		// order.
		order = new int[this.items.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		// An empty playlist starts with no current track (-1); any other playlist starts on its
		// first list item.
		currentIndex = order.length > 0 ? 0 : -1;
		// currentIndex is already 0 at this point, so a shuffled new playlist still plays track 0
		// first, e.g. four tracks could give [0, 3, 1, 2].
		if (this.playOrder == PlayOrder.SHUFFLE) {
			shuffle();
		}
	}

	/**
	 * True if the screen's arrays name a feed (with a file), whose episodes only expanding can
	 * read; other playlists are built straight from the arrays.
	 */
	static boolean isExpandable(Context context, int typesRes, int filesRes) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesRes);
		String[] files = res.getStringArray(filesRes);
		// Arrays of unequal length are read only up to the shorter one, and a FEED type with an
		// empty file name does not count.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.fromName(types[i]) == TrackType.FEED && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called before playlists are compared. Playlists share no state (matches compares ids, isSame
	 * identity), so there is nothing to check.
	 */
	static void checkState() {
	}

	/**
	 * Also the identity that matches compares, and the name of the asset folder.
	 */
	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	/**
	 * The asset folder that holds the playlist's asset tracks: the playlist's id.
	 */
	String getFolder() {
		return id;
	}

	PlaylistSource getSource() {
		return source;
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	int indexOfItem(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (TextUtils.equals(items.get(i).getUri(), uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * -1 when the playlist has no current track.
	 */
	int getCurrentIndex() {
		return currentIndex;
	}

	boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	/**
	 * Takes a valid index or -1 (no current track); other values are ignored.
	 */
	void setCurrentIndex(int index) {
		if (index == -1 || isValidIndex(index)) {
			currentIndex = index;
		}
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	PlayOrder getPlayOrder() {
		return playOrder;
	}

	/**
	 * SEQUENTIAL puts the tracks back in list order. SHUFFLE keeps the present order until shuffle is
	 * called (a loaded playlist keeps the shuffled order it was saved with).
	 */
	void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		// Only SEQUENTIAL rewrites the array; switching to SHUFFLE leaves the present order as it
		// is.
		if (playOrder == PlayOrder.SEQUENTIAL) {
			for (int i = 0; i < order.length; i++) {
				order[i] = i;
			}
		}
	}

	/**
	 * A new random order holding every track once; the current track comes first, so playing goes
	 * on from it.
	 */
	void shuffle() {
		List<Integer> shuffled = new ArrayList<Integer>();
		for (int i = 0; i < order.length; i++) {
			// The current track is left out here and put back at position 0, so the list still has
			// order.length entries. With no current track (-1), nothing is skipped or inserted.
			if (i != currentIndex) {
				shuffled.add(i);
			}
		}
		// Uses Collections.shuffle's default random source, so every call can give a new order.
		Collections.shuffle(shuffled);
		if (currentIndex != -1) {
			shuffled.add(0, currentIndex);
		}
		for (int i = 0; i < order.length; i++) {
			order[i] = shuffled.get(i);
		}
	}

	boolean hasSameOrder(Playlist other) {
		// Compares element by element, so playlists of different sizes never have the same order.
		return other != null && Arrays.equals(order, other.order);
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	PlaybackState getPlaybackState() {
		return playbackState;
	}

	void setPlaybackState(PlaybackState playbackState) {
		this.playbackState = playbackState;
	}

	/**
	 * Moves to the next track in play order. A track that ended (AUTOMATIC) under repeat ONE_TRACK
	 * is played again; after the last track, only repeat ALL_TRACKS starts over. Returns false, with
	 * the current track unchanged, when there is no next track.
	 */
	boolean advance(AdvanceMode mode) {
		if (order.length == 0) {
			return false;
		}
		// Only AUTOMATIC replays the same track under ONE_TRACK; any other mode moves on as usual.
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
			return true;
		}
		// With no current track, positionOf gives -1, so position 0 picks the first track in play
		// order. Example: order [2, 0, 1] with current track 1 gives position 2 + 1 = 3, which is
		// not below 3, so OFF returns false and ALL_TRACKS wraps to order[0], track 2.
		int position = positionOf(currentIndex) + 1;
		if (position >= order.length) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = order[position];
		return true;
	}

	/**
	 * Moves to the previous track in play order; before the first track, only repeat ALL_TRACKS goes
	 * on to the last one. Returns false, with the current track unchanged, when there is none.
	 */
	boolean previous() {
		if (order.length == 0) {
			return false;
		}
		// With no current track, position is -1 - 1 = -2. This returns false unless the mode is
		// ALL_TRACKS, which jumps to the last track in play order.
		int position = positionOf(currentIndex) - 1;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = order.length - 1;
		}
		currentIndex = order[position];
		return true;
	}

	/**
	 * The same playlist, possibly another copy of it (loaded again, or expanded): same id.
	 */
	boolean matches(Playlist other) {
		return other != null && TextUtils.equals(id, other.id);
	}

	/**
	 * The very same object.
	 */
	boolean isSame(Object other) {
		return this == other;
	}

	/** The play order, for PlaylistStorage. */
	int[] getOrder() {
		// A copy, so a caller cannot change the play order through the returned array.
		return order.clone();
	}

	/** Restores a saved play order; one that does not hold every track once is ignored. */
	void setOrder(int[] savedOrder) {
		// The sorted copy must be exactly 0..n-1. For example, [2, 0, 1] sorts to [0, 1, 2] and
		// passes, while [0, 0, 2] fails at position 1.
		int[] sorted = savedOrder.clone();
		Arrays.sort(sorted);
		for (int i = 0; i < sorted.length; i++) {
			if (sorted[i] != i) {
				return;
			}
		}
		// A valid permutation of the wrong size is also rejected, so a saved order never points
		// past the track list.
		if (sorted.length == order.length) {
			order = savedOrder.clone();
		}
	}

	/** Position of a list index in the play order; -1 for no current track. */
	private int positionOf(int index) {
		// A linear search, run on every advance and previous call.
		for (int i = 0; i < order.length; i++) {
			if (order[i] == index) {
				return i;
			}
		}
		return -1;
	}
}
