/*
 * Receives looked-up track info for an item. It removes loading dialog 3 and clears the task,
 * fills title, artist, album, year and description, resets the scroll offset, marks track info as
 * shown and opens dialog 2.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoLoadCallback implements TrackInfoCallback2
{
	final Audio146405	activity;
	final AudioItem		item;

	TrackInfoLoadCallback(Audio146405 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info)
	{
		activity.removeDialog(3);

		Audio146405.clearTrackInfoTask(activity);

		activity.trackInfoTitle = item.getTitle();

		// A null info still opens the dialog: only the title and description are filled, and
		// artist, album and year are blank.
		if (info != null)
		{
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		// The shoutcast text is blank here even when info is present.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		Audio146405.resetTrackInfoScroll(activity);

		activity.showingTrackInfo = true;
		Audio146405.clearGettingTrackInfo(activity);
		activity.showDialog(2);
	}
}
