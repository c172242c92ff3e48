/*
 * Removes dialog 3, clears the info task and item, and shows dialog 2 with only the item's title
 * and description. Artist, album, year and Shoutcast are left empty.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoRunnable implements Runnable
{
	final Audio146389 activity;
	final AudioItem item;
	
	TrackInfoRunnable(Audio146389 audioActivity, AudioItem trackItem) {
		activity = audioActivity;
		item = trackItem;
	}
	
	public void run() {
		activity.removeDialog(3);
		
		Audio146389.clearInfoTask(activity);
		
		// Here clearTrackInfoItem runs before the fields are set, not after as in the loaded-info
		// callback.
		Audio146389.clearTrackInfoItem(activity);
		
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		Audio146389.resetTrackInfoScrollY(activity);
		
		// The flag is set before showDialog so it is already true while dialog 2 is being created.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
