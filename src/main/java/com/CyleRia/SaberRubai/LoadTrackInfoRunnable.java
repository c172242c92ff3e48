/*
 * Fills Audio146395's track info fields and opens dialog 2. The pending fetch is cleared first, so
 * a cancel after this finds nothing to stop.
 */
package com.CyleRia.SaberRubai;

final class LoadTrackInfoRunnable implements Runnable {
	private final Audio146395 activity;
	private final AudioItem item;

	LoadTrackInfoRunnable(Audio146395 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * For an asset that could not be opened: the track info dialog shows what the playlist knows,
	 * the title and the description, and nothing read from the file.
	 */
	public final void run() {
		activity.removeDialog(3);
		activity.pendingTask = null;
		activity.pendingTrackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		// The unread fields are set to empty strings rather than left alone, so values from an
		// earlier track never show.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// A new text starts scrolled to the top.
		activity.trackInfoScrollY = 0;
		// Set before showDialog so the dialog's OK and cancel listeners can clear it when it
		// closes.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
