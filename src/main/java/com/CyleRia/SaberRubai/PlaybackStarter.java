package com.CyleRia.SaberRubai;

/**
 * Swaps dialogs and refreshes the player for one item. It touches views, so it must run on the UI
 * thread.
 */
final class PlaybackStarter implements Runnable
{
	final Audio146428 activity;
	final AudioItem item;
	final ShoutcastMetadata callback;
	
	PlaybackStarter(Audio146428 activity, AudioItem item, ShoutcastMetadata callback) 
	{
		this.activity = activity;
		this.item = item;
		this.callback = callback;
	}
	
	@Override
	public final void run()
	{
		// Swap the loading dialog for the player dialog and update the GUI
		// for the given item.
		activity.removeDialog(3);
		activity.applyMetadata(item, callback);
		Audio146428.refreshPlayerViews(activity);
		activity.dialogShown = true;
		activity.showDialog(2);
	}
}
