/*
 * Opens the track-info dialog for one item with only its title and description, after ending the
 * pending lookup.
 */
package com.CyleRia.SaberRubai;

final class PlayerTrackInfoRunnable
implements Runnable
{
	final Audio146415 activity;
	final AudioItem item;

	PlayerTrackInfoRunnable( 
		Audio146415 audio, AudioItem track )
	{
		activity = audio;
		item = track;
	}

	@Override
	public void run()
	{
		activity.removeDialog( 3 );
		// Cleared first so the finished lookup cannot be cancelled again through the cancel
		// listener.
		activity.infoTask = null;
		activity.pendingItem = null;

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		// Reset so the dialog opens scrolled to the top.
		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.showDialog( 2 );
	}

}
