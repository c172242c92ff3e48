/*
 * An immutable value: every field is final and set once. Two items count as the same track by type
 * and URI alone, which AudioService uses to decide between resuming and reloading. The parcel form
 * writes all seven fields as strings, the track type by its enum name.
 */
package com.CyleRia.SaberRubai;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: its URI (an asset file name, read under the playlist's folder, or the
 * address of a remote file or live stream), title, description and track type; tracks read from a
 * feed also know artist, album and year. Parcelable: the ringtone intent and the saved instance
 * state carry it.
 */
public final class AudioItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();
	/**
	 * Holds empty strings rather than nulls, so none of its getters returns null.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET, "", "", "");

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType trackType;
	private final String artist;
	private final String album;
	private final String year;

	AudioItem(String uri, String title, String description, TrackType trackType, String artist,
			String album, String year) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/**
	 * Reads what writeToParcel wrote; AudioItemCreator calls it.
	 */
	AudioItem(Parcel in, byte unused) {
		// Java evaluates arguments left to right, so the reads follow writeToParcel's order: uri,
		// title, description, type name, artist, album, year.
		this(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()),
				in.readString(), in.readString(), in.readString());
	}

	/**
	 * The shared item that stands for "no item": it is the same as no track of a playlist.
	 */
	static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Null-safe isSameAs: two nulls are the same, a null and an item are not.
	 */
	static boolean areSame(AudioItem a, AudioItem b) {
		return a == null ? b == null : a.isSameAs(b);
	}

	/**
	 * The same track: same type and URI (title and description may differ between versions of a
	 * playlist).
	 */
	boolean isSameAs(AudioItem other) {
		// TextUtils.equals treats two null URIs as equal. For example, the same address as ASSET
		// and as REMOTE is two different tracks.
		return other != null && trackType == other.trackType && TextUtils.equals(uri, other.uri);
	}

	String getUri() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	TrackType getTrackType() {
		return trackType;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/**
	 * Only remote files can be downloaded (and cached); assets are on the device and live streams
	 * never end.
	 */
	boolean isDownloadable() {
		return trackType == TrackType.REMOTE;
	}

	/**
	 * Shared text names the URI of tracks others can reach (remote files and streams), not an
	 * asset's file name.
	 */
	boolean shouldShareUri() {
		return !isAsset();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		// Stored by name, so reordering TrackType's constants keeps parcels readable, while
		// renaming one breaks valueOf on read.
		dest.writeString(trackType.name());
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
	}
}
