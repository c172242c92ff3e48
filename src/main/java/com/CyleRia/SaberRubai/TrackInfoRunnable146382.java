/*
 * Posted when Audio146382 has a stream's figures: it closes dialog 3 and shows dialog 2 holding
 * the item and those figures.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoRunnable146382 implements Runnable {
	private final Audio146382 audio;
	private final AudioItem item;
	private final ShoutcastMetadata metadata;

	TrackInfoRunnable146382(Audio146382 audio, AudioItem item, ShoutcastMetadata metadata) {
		this.audio = audio;
		this.item = item;
		this.metadata = metadata;
	}

	/**
	 * Dialog 3 is removed before dialog 2 is shown with the item's Shoutcast figures.
	 */
	public final void run() {
		audio.removeDialog(3);
		audio.setTrackInfo(item, metadata);
		// A new track starts its dialog scrolled to the top.
		audio.trackInfoScrollY = 0;
		audio.mShowingTrackInfo = true;
		audio.showDialog(2);
	}
}
