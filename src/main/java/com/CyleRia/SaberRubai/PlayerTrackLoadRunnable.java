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
	 * Removes dialog 3 and shows dialog 2 with the loaded metadata. The download request is made
	 * only after the dialog is shown.
	 */
	@Override
	public void run()
	{
		activity.removeDialog( 3 );

		activity.showMetadata( item, result );

		activity.prepareInfoDialog();

		activity.showingTrackInfo = true;
		activity.showDialog( 2 );
		activity.requestDownload(item.getFileName());
	}
}
