/*
 * Runs on the Audio146395 screen once a track's item and stream metadata are ready, and moves that
 * screen from waiting to showing the track's details.
 */
package com.CyleRia.SaberRubai;

final class PlayTrackRunnable2 implements Runnable {
	private final Audio146395 activity;
	private final AudioItem item;
	private final ShoutcastMetadata metadata;

	PlayTrackRunnable2(Audio146395 activity, AudioItem item, ShoutcastMetadata metadata) {
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	/**
	 * Swaps the progress dialog for the track info dialog, filled from the item and the live
	 * stream's figures and scrolled to the top.
	 */
	public final void run() {
		activity.removeDialog(3);
		Audio146395.fillTrackInfo(activity, item, metadata);
		// The offset is reset before the dialog opens, so the new track's info does not open at
		// the previous track's scroll offset.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
