/*
 * Runs once metadata for an item is resolved. It updates the scrolling title and the track fields
 * from the item and that metadata, then sets dialogShowing before opening the dialog.
 */
package com.CyleRia.SaberRubai;

/**
 * Swaps dialog 3 for dialog 2 using the resolved metadata.
 */
final class PlaybackStartRunnable implements Runnable
{
	final Audio146406			activity;
	final AudioItem				item;
	final ShoutcastMetadata		resolved;

	PlaybackStartRunnable(Audio146406 activity, AudioItem item, ShoutcastMetadata resolved)
	{
		this.activity = activity;
		this.item = item;
		this.resolved = resolved;
	}

	@Override
	public void run()
	{
		activity.removeDialog(3);

		activity.toggleScrollingTitle(item, resolved);

		Audio146406.updateTrackFields(activity);

		activity.dialogShowing = true;
		activity.showDialog(2);
	}
}
