/*
 * Receives looked-up track info for one item, closes dialog 3, rebuilds the activity's track
 * fields and opens dialog 2 to show them. Title and path always come from the item and the comment
 * is always empty, while artist, album and genre come from the result or become empty strings when
 * it is null.
 */
package com.CyleRia.SaberRubai;

// Listener for loaded track info
final class Audio146406InfoCallback implements TrackInfoCallback2 {
	final Audio146406 activity;
	final AudioItem item;
	Audio146406InfoCallback(final Audio146406 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(final TrackInfo result) {
		activity.removeDialog(3);
        Audio146406.resetTrackInfo(activity);
		activity.trackTitle = item.getTitle();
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
		Audio146406.updateTrackFields(activity);
        activity.dialogShowing = true;
        Audio146406.clearTrackDisplay(activity);
        activity.showDialog(2);
	}
}
