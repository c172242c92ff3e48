/*
 * Posted once Audio146399 has a live stream's figures; run hands them with the item to
 * setTrackInfo, then opens dialog 2 in place of dialog 3.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoReadyTask146399 implements Runnable {
	private final Audio146399 activity;
	private final AudioItem item;
	private final ShoutcastMetadata metadata;

	TrackInfoReadyTask146399(Audio146399 activity, AudioItem item, ShoutcastMetadata metadata) {
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	/**
	 * Closes the progress dialog (3), fills the fields from the stream's figures and opens the
	 * track info dialog (2) scrolled to its top.
	 */
	public final void run() {
		activity.removeDialog(3);
		activity.setTrackInfo(item, metadata);
		activity.trackInfoScrollY = 0;
		// The flag is set before showDialog(2), so it already holds while the dialog opens.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
