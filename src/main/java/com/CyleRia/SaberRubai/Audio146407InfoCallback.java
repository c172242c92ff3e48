/*
 * Closes dialog 3, resets and refills the activity's track fields for one item, then opens dialog
 * 2. Title and path always come from the item and the comment is always empty; only artist, album
 * and genre depend on the result.
 */
package com.CyleRia.SaberRubai;

// Listener for loaded track info
final class Audio146407InfoCallback implements TrackInfoCallback2 {
	final Audio146407 activity;
	final AudioItem item;
	Audio146407InfoCallback(final Audio146407 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(final TrackInfo result) {
		activity.removeDialog(3);
        Audio146407.resetTrackInfo(activity);
		activity.trackTitle = item.getTitle();
		// A null result leaves artist, album and year as empty strings, never null.
		if (result != null) {
	        activity.trackArtist = result.getArtist();
	        activity.trackAlbum = result.getAlbum();
	        activity.trackGenre = result.getYear();
		}
		else {
			activity.trackArtist = "";
	        activity.trackAlbum = "";
	        activity.trackGenre = "";
		}
        activity.trackComment = "";
        activity.trackPath = item.getDescription();
		Audio146407.updateTrackFields(activity);
        activity.dialogShowing = true;
        // Here the display is cleared after the fields are updated, just before dialog 2 opens.
        Audio146407.clearTrackDisplay(activity);
        activity.showDialog(2);
	}
}
