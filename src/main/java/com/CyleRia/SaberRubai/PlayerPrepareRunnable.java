/*
 * Replaces loading dialog 3 with track-info dialog 2 without fetched metadata. It ends the pending
 * lookup, takes the title and description from the item, blanks the other fields, resets the info
 * scroll and marks track info as shown.
 */
package com.CyleRia.SaberRubai;

final class PlayerPrepareRunnable implements Runnable
{
	final Audio146405			activity;
	final AudioItem				item;

	PlayerPrepareRunnable(Audio146405 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run()
	{
		activity.removeDialog(3);

		Audio146405.clearTrackInfoTask(activity);
		Audio146405.clearGettingTrackInfo(activity);

		activity.trackInfoTitle = item.getTitle();
		// Set to empty explicitly so that values from a previously shown track do not carry over.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		Audio146405.resetTrackInfoScroll(activity);

		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
