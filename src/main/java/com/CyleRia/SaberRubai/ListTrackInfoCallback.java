package com.CyleRia.SaberRubai;

final class ListTrackInfoCallback
implements TrackInfoCallback2
{
	final Audio146416 activity;
	final AudioItem item;

	ListTrackInfoCallback( 
		Audio146416 audio, AudioItem track )
	{
		activity = audio;
		item = track;
	}

	/**
	 * A null info gives blank artist, album and year instead of an error. The title and description
	 * always come from the item.
	 */
	@Override
	public void onTrackInfo(TrackInfo info)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		activity.removeDialog( 3 );
		activity.pendingTrack = null;

		activity.trackInfoTitle = item.getTitle();

		if ( info != null ) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		// Here the reset runs after the fields are filled and before the dialog opens.
		activity.infoTask = null;
		activity.showDialog( 2 );
	}

}
