/*
 * Fills the track info from the item and resolved metadata through setTrackInfo, and resets the
 * info scroll offset. It sets showingTrackInfo before opening the dialog.
 */
package com.CyleRia.SaberRubai;

/**
 * Swaps dialog 3 for dialog 2 using the resolved metadata.
 */
final class PlayerStartRunnable implements Runnable
{
	final Audio146405			activity;
	final AudioItem				item;
	final ShoutcastMetadata		resolved;

	PlayerStartRunnable(Audio146405 activity, AudioItem item, ShoutcastMetadata resolved)
	{
		this.activity = activity;
		this.item = item;
		this.resolved = resolved;
	}

	@Override
	public void run()
	{
		activity.removeDialog(3);

		Audio146405.setTrackInfo(activity, item, resolved);

		Audio146405.resetTrackInfoScroll(activity);

		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
