/*
 * Collects a playlist's settings through chained setters, and build makes the Playlist from them.
 * The Context passed to the constructor is not kept, and setTrackResources replaces any tracks set
 * by an earlier call.
 */
package com.CyleRia.SaberRubai;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a screen's playlist: its id (which also names its asset folder), the tracks from the
 * screen's four resource arrays, source, play order, repeat mode and owner (the playlist's name).
 */
public final class PlaylistBuilder {
	private String id;
	private String owner;
	/**
	 * Defaults match the ones Playlist applies to null values, so unset fields give an automatic,
	 * in-order playlist that does not repeat.
	 */
	private PlaylistSource source = PlaylistSource.AUTOMATIC;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<AudioItem> items = new ArrayList<AudioItem>();

	PlaylistBuilder(Context context) {
	}

	PlaylistBuilder setId(String id) {
		this.id = id;
		return this;
	}

	/**
	 * One track per entry of the files array, with the title, description and type at the same
	 * place in the other arrays (a missing one is empty; an empty type is an asset).
	 */
	PlaylistBuilder setTrackResources(Context context, int filesRes, int titlesRes, int descriptionsRes,
			int typesRes) {
		Resources res = context.getResources();
		String[] files = res.getStringArray(filesRes);
		String[] titles = res.getStringArray(titlesRes);
		String[] descriptions = res.getStringArray(descriptionsRes);
		String[] types = res.getStringArray(typesRes);
		// Cleared first, so calling this twice gives the second set of tracks rather than both
		// sets.
		items.clear();
		// The files array sets the track count; extra titles, descriptions or types are ignored.
		for (int i = 0; i < files.length; i++) {
			TrackType type = TrackType.fromName(at(types, i));
			// The track type turns the file name into the item's uri, and artist, album and year
			// are left empty for resource tracks.
			items.add(new AudioItem(type.uriOf(files[i]), at(titles, i), at(descriptions, i), type, "", "", ""));
		}
		return this;
	}

	PlaylistBuilder setSource(PlaylistSource source) {
		this.source = source;
		return this;
	}

	PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	PlaylistBuilder setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	/**
	 * Null without an id: a playlist is known by its id.
	 */
	Playlist build() {
		// An empty id counts as no id.
		if (id == null || id.length() == 0) {
			return null;
		}
		return new Playlist(id, owner, source, items, playOrder, repeatMode);
	}

	/**
	 * Indexes past the end give an empty string, e.g. at({"a"}, 1) is "", so a shorter array never
	 * throws; PlaylistExpander uses it too.
	 */
	static String at(String[] array, int index) {
		return index < array.length ? array[index] : "";
	}
}
