/*
 * Finishes an Audio146402 screen's tag lookup for an asset or remote track: it fills the screen's
 * trackInfo fields from the item fixed at construction and shows dialog 2 last.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoCallback146402 implements TrackInfoCallback2 {
	private final Audio146402 activity;
	private final AudioItem item;

	TrackInfoCallback146402(Audio146402 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Shows the tags of an asset or remote track in the track info dialog in place of the progress
	 * dialog; unreadable tags (null) leave artist, album and year empty.
	 */
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		// A null info gives "", but an info whose track lacks a tag passes that tag's null
		// through.
		activity.trackInfoArtist = info != null ? info.getArtist() : "";
		activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
		activity.trackInfoYear = info != null ? info.getYear() : "";
		// Empty, because a track that is not a stream has no stream figures.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackItem = null;
		activity.showDialog(2);
	}
}
