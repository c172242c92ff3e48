/*
 * Follows the same steps as Audio146428InfoListener with no tags: progress dialog 3 is removed,
 * the pending task and item are cleared, the views refreshed and dialog 2 shown with dialogShown
 * set.
 */
package com.CyleRia.SaberRubai;

/**
 * Shows an Audio146428 screen's track info dialog with the item's title and description only,
 * for a track whose file could not be opened.
 */
final class Audio146428ShowInfoRunnable implements Runnable {
	private final Audio146428 activity;
	private final AudioItem item;

	Audio146428ShowInfoRunnable(Audio146428 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.mMetadataTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		// Every tag field is set to an empty string, so nothing from an earlier track can remain.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio146428.refreshPlayerViews(activity);
		activity.dialogShown = true;
		activity.showDialog(2);
	}
}
