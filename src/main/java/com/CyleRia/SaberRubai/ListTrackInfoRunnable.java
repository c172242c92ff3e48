/*
 * Runnable tied to one activity and item that ends a pending info lookup and opens the track-info
 * dialog without any fetched details.
 */
package com.CyleRia.SaberRubai;

final class ListTrackInfoRunnable
implements Runnable
{
	final Audio146416 activity;
	final AudioItem item;

	ListTrackInfoRunnable( 
		Audio146416 audio, AudioItem track )
	{
		activity = audio;
		item = track;
	}

	/**
	 * Shows dialog 2 with only the item's title and description. Every other field is blanked.
	 */
	@Override
	public void run()
	{
		activity.removeDialog( 3 );
		// Clearing pendingTrack and infoTask marks the lookup as finished before the dialog opens.
		activity.pendingTrack = null;
		activity.infoTask = null;

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		// Reset to 0 so the dialog opens scrolled to the top rather than where an earlier dialog
		// was left.
		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.showDialog( 2 );
	}

}
