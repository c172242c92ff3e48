/*
 * Runnable carrying one stream's item and figures to Audio146387; run swaps dialog 3 for dialog 2.
 */
package com.CyleRia.SaberRubai;

/**
 * Closes the progress dialog and shows the track info dialog with a live stream's figures.
 */
final class TrackInfoRunnable146387 implements Runnable {
	private final Audio146387 audio;
	private final AudioItem item;
	private final ShoutcastMetadata metadata;

	TrackInfoRunnable146387(Audio146387 audio, AudioItem item, ShoutcastMetadata metadata) {
		this.audio = audio;
		this.item = item;
		this.metadata = metadata;
	}

	public final void run() {
		audio.removeDialog(3);
		audio.setTrackInfo(item, metadata);
		// fillTrackFields runs only after setTrackInfo has stored this item and its figures.
		Audio146387.fillTrackFields(audio);
		audio.trackInfoShowing = true;
		audio.showDialog(2);
	}
}
