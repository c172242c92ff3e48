/*
 * Reads the three tags once at construction and keeps them, so the retriever is not needed
 * afterwards; the getters return the tags unchanged, null included.
 */
package com.CyleRia.SaberRubai;

import android.media.MediaMetadataRetriever;

/**
 * Artist, album and year tags of an asset or remote track. A tag the track lacks is null.
 */
final class TrackInfo {
	private final String artist;
	private final String album;
	private final String year;

	/**
	 * Reads the tags from a retriever whose data source is set.
	 */
	TrackInfo(MediaMetadataRetriever retriever) {
		artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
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
}
