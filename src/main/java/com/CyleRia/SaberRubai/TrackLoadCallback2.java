/*
 * Tag callback for Audio146395: it writes the item's text and any tags read into the activity's
 * fields, then switches dialog 3 for dialog 2.
 */
package com.CyleRia.SaberRubai;

final class TrackLoadCallback2 implements TrackInfoCallback2 {
	private final Audio146395 activity;
	private final AudioItem item;

	TrackLoadCallback2(Audio146395 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Shows the tags read from an asset or a remote track in the track info dialog, in place of
	 * the progress dialog. Tags that could not be read (null) leave artist, album and year empty.
	 */
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		// The fetch has answered, so no task stays pending.
		activity.pendingTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = info != null ? info.getArtist() : "";
		activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
		activity.trackInfoYear = info != null ? info.getYear() : "";
		// Tags, not stream figures, fill this dialog, so the Shoutcast field is blank.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackInfoItem = null;
		activity.showDialog(2);
	}
}
