package com.CyleRia.SaberRubai;

/**
 * Shows the item with its Shoutcast metadata in the track info dialog.
 */
final class PrepareTrackRunnable implements Runnable
{
	final Audio146389 activity;
	final AudioItem item;
	final ShoutcastMetadata track;
	
	PrepareTrackRunnable(Audio146389 activity, AudioItem item, ShoutcastMetadata track) {
		this.activity = activity;
		this.item = item;
		this.track = track;
	}
	
	public void run()
	{
		// Dialog 3 must close before dialog 2 opens with the item's shoutcast metadata.
		activity.removeDialog(3);
		
		Audio146389.setTrackInfo(activity, item, track);
		
		Audio146389.resetTrackInfoScrollY(activity);
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
