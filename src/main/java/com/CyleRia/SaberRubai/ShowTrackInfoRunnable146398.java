/*
 * Finishes an Audio146398 stream lookup with the item and the figures captured at construction.
 */
package com.CyleRia.SaberRubai;

final class ShowTrackInfoRunnable146398 implements Runnable {
	private final Audio146398 activity;
	private final AudioItem item;
	private final ShoutcastMetadata info;

	ShowTrackInfoRunnable146398(Audio146398 activity, AudioItem item, ShoutcastMetadata info) {
		this.activity = activity;
		this.item = item;
		this.info = info;
	}

	/**
	 * Closes the "getting track info" dialog (3) and opens the track info dialog (2) on the
	 * item's fields and stream figures, scrolled to the top.
	 */
	public final void run() {
		activity.removeDialog(3);
		activity.setTrackInfo(item, info);
		// Reset before the dialog opens, so a new track's text starts at the top and not at the
		// last saved offset.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
