/*
 * Holds an item and its loaded Shoutcast metadata until run. Run closes dialog 3, applies the
 * metadata through updateTrackMetadata and updateTrackFields, and raises dialogShowing; unlike the
 * load runnable it does not reset or clear track info first.
 */
package com.CyleRia.SaberRubai;

final class Audio146407PlayRunnable implements Runnable {
	final Audio146407 activity;
	final AudioItem item;
	final ShoutcastMetadata callback;
	Audio146407PlayRunnable(final Audio146407 activity,
			final AudioItem item,
			final ShoutcastMetadata callback) {
		this.activity = activity;
		this.item = item;
		this.callback = callback;
	}
	@Override
	public final void run() {
		// Shows dialog 2 with the loaded metadata.
		activity.removeDialog(3);
        Audio146407.updateTrackMetadata(activity, item, callback);
        Audio146407.updateTrackFields(activity);
        activity.dialogShowing = true;
        activity.showDialog(2);
	}
}
