/*
 * Turns a track type's name from a screen's array into an enum value, and an array entry into the
 * URI the track is read from.
 */
package com.CyleRia.SaberRubai;

import java.util.Locale;

/**
 * The kind of a track, named in a screen's track_types array ("asset", "remote", "live_stream",
 * "feed"):
 * ASSET, a sound file in the playlist's asset folder;
 * REMOTE, a sound file on a server, which can be downloaded and cached;
 * LIVE_STREAM, a live (Shoutcast) stream;
 * FEED, a podcast feed on a server: expanding the playlist puts the feed's episodes in its place as
 * REMOTE tracks, so a playlist with a feed is expandable.
 * A remote, live or feed entry that is a path, not a full address, lies on the server whose address
 * is the system property com.CyleRia.SaberRubai.server (default http://127.0.0.1:8000/, this
 * machine).
 */
public enum TrackType {
	ASSET, REMOTE, LIVE_STREAM, FEED;

	/**
	 * uriOf reads this property on every call, so setting or clearing it changes later URIs at
	 * once.
	 */
	static final String SERVER_PROPERTY = "com.CyleRia.SaberRubai.server";

	public boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	/**
	 * An empty entry (a types array shorter than the files array) is an asset.
	 */
	static TrackType fromName(String name) {
		// Names are trimmed and upper-cased in the US locale, so " live_stream " gives
		// LIVE_STREAM; a name matching no value makes valueOf throw IllegalArgumentException.
		return name == null || name.trim().length() == 0 ? ASSET
				: valueOf(name.trim().toUpperCase(Locale.US));
	}

	/**
	 * The URI of a track of this type whose array entry is file: an asset keeps its file name, which
	 * is read under the playlist's folder; other entries are resolved against the server address.
	 */
	String uriOf(String file) {
		// An entry holding "://" is already a full address and is kept as it is.
		if (this == ASSET || file.contains("://")) {
			return file;
		}
		String server = System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8000/");
		return server.endsWith("/") || file.startsWith("/") ? server + file : server + "/" + file;
	}
}
