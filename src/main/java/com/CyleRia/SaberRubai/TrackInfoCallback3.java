/*
 * Handles finished track info loading for one item. It removes dialog 3, clears the info task,
 * fills the activity's trackInfo fields and shows dialog 2.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoCallback3 implements TrackInfoCallback2
{
	final Audio146389 activity;
	final AudioItem item;
	
	TrackInfoCallback3(Audio146389 audioActivity, AudioItem trackItem) {
		activity = audioActivity;
		item = trackItem;
	}
	
	public void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		
		Audio146389.clearInfoTask(activity);
		
		activity.trackInfoTitle = item.getTitle();
		
		// Null info leaves artist, album and year empty. The title and description always come
		// from the item.
		if (trackInfo != null)
		{
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		Audio146389.resetTrackInfoScrollY(activity);
		
		activity.showingTrackInfo = true;
		
		// The item is cleared only after its title and description have been copied into the
		// fields above.
		Audio146389.clearTrackInfoItem(activity);
		activity.showDialog(2);
	}
}
