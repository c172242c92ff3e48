/*
 * Holds the item and its metadata until it runs, then hands both to showMetadata before dialog 2
 * is shown.
 */
package com.CyleRia.SaberRubai;

/**
 * Swaps the progress dialog (3) for the track info dialog (2), filled from the item and its
 * Shoutcast figures and scrolled to the top.
 */
final class Audio146429MetadataRunnable implements Runnable {
	final Audio146429 audio;
	final AudioItem item;
	final ShoutcastMetadata metadata;

	Audio146429MetadataRunnable(Audio146429 audin, AudioItem itin, ShoutcastMetadata metin) {
		audio = audin;
		item = itin;
		metadata = metin;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.showMetadata(item, metadata);
		// Reset before showDialog(2), so the new dialog opens at the top rather than where an
		// earlier one was scrolled to.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
