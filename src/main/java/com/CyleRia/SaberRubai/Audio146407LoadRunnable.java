/*
 * Builds dialog 2 from the item alone. It first closes dialog 3, then resets and clears the stored
 * and displayed track info before any field is filled. It raises dialogShowing before opening the
 * dialog.
 */
package com.CyleRia.SaberRubai;

/**
 * Fallback path: dialog 2 shows only the item's title and description, with all other fields empty.
 */
final class Audio146407LoadRunnable implements Runnable {
	final Audio146407 activity;
	final AudioItem item;
	Audio146407LoadRunnable(final Audio146407 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void run() {
		activity.removeDialog(3);
        Audio146407.resetTrackInfo(activity);
        Audio146407.clearTrackDisplay(activity);
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackPath = item.getDescription();
		Audio146407.updateTrackFields(activity);
        activity.dialogShowing = true;
        activity.showDialog(2);
	}
}
