package com.CyleRia.SaberRubai;

/**
 * Shows the item with its Shoutcast metadata in the track info dialog.
 */
final class PrepareTrackRunnable2 implements Runnable
{
	final Audio146390 activity;
	final AudioItem item;
	final ShoutcastMetadata track;
	
	PrepareTrackRunnable2(Audio146390 activity, AudioItem item, ShoutcastMetadata track) {
		this.activity = activity;
		this.item = item;
		this.track = track;
	}
	
	public void run()
	{
		// Dialog 3 must close before dialog 2 opens with the item's shoutcast metadata.
		activity.removeDialog(3);
		
		Audio146390.showTrackInfo(activity, item, track);
		
		Audio146390.prepareInfoDialog(activity);
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
