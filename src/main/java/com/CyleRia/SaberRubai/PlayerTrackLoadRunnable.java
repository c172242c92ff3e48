/*
 * Carries one item's loaded metadata to the list activity, where setTrackInfo fills the fields
 * before the dialog opens.
 */
package com.CyleRia.SaberRubai;

final class PlayerTrackLoadRunnable
implements Runnable
{
	final Audio146416 activity;
	final AudioItem item;
	final ShoutcastMetadata result;

	PlayerTrackLoadRunnable( 
		Audio146416 audio,
		AudioItem track,
		ShoutcastMetadata data )
	{
		activity = audio;
		item = track;
		result = data;
	}

	/**
	 * Removes dialog 3 and shows dialog 2 with the loaded metadata.
	 */
	@Override
	public void run()
	{
		activity.removeDialog( 3 );

		activity.setTrackInfo( item, result );

		// Reset after setTrackInfo so new details always open scrolled to the top.
		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.showDialog( 2 );
	}
}
