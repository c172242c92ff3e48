/*
 * Posted once Audio146402 has a live stream's figures; run hands them with the item to
 * setTrackInfo, then opens dialog 2 in place of dialog 3.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoReadyRunnable146402 implements Runnable {
	private final Audio146402 activity;
	private final AudioItem item;
	private final ShoutcastMetadata metadata;

	TrackInfoReadyRunnable146402(Audio146402 activity, AudioItem item, ShoutcastMetadata metadata) {
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	/**
	 * Replaces the progress dialog with the track info dialog, filled from the item and the
	 * stream's figures, scrolled to the top.
	 */
	public final void run() {
		activity.removeDialog(3);
		// setTrackInfo runs before showDialog, so the fields hold this track's text when dialog 2
		// opens.
		activity.setTrackInfo(item, metadata);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
