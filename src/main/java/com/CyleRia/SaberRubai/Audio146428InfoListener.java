/*
 * Fills the Audio146428 screen's track info fields from the item and the tags, then shows dialog 2
 * in place of progress dialog 3. It clears the pending task and item first, so a later cancel of
 * the progress dialog finds nothing to stop.
 */
package com.CyleRia.SaberRubai;

/**
 * Shows the tags read from an asset or remote track in an Audio146428 screen's track info dialog
 * (blank when none could be read).
 */
final class Audio146428InfoListener implements TrackInfoCallback2 {
	private final Audio146428 activity;
	private final AudioItem item;

	Audio146428InfoListener(Audio146428 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.mMetadataTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		// A null info leaves artist, album and year as empty strings rather than null, so the
		// dialog shows blanks.
		activity.trackInfoArtist = info != null ? info.getArtist() : "";
		activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
		activity.trackInfoYear = info != null ? info.getYear() : "";
		// Files and assets bring no Shoutcast text, so any text left from an earlier stream is
		// cleared.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio146428.refreshPlayerViews(activity);
		activity.dialogShown = true;
		activity.showDialog(2);
	}
}
