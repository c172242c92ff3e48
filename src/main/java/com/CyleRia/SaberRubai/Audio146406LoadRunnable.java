/*
 * Shows dialog 2 for an item without loaded metadata. It closes dialog 3, resets and clears the
 * track info first, fills title and path from the item with every other field empty, then raises
 * dialogShowing before opening the dialog.
 */
package com.CyleRia.SaberRubai;

final class Audio146406LoadRunnable implements Runnable {
	final Audio146406 activity;
	final AudioItem item;
	Audio146406LoadRunnable(final Audio146406 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void run() {
		activity.removeDialog(3);
        Audio146406.resetTrackInfo(activity);
        Audio146406.clearTrackDisplay(activity);
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackPath = item.getDescription();
		Audio146406.updateTrackFields(activity);
        activity.dialogShowing = true;
        activity.showDialog(2);
	}
}
