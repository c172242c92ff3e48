/*
 * Runnable that replaces progress dialog 3 with track-info dialog 2, filled from the given item
 * and metadata.
 */
package com.CyleRia.SaberRubai;

/**
 * Shows dialog 2 from the loaded metadata.
 */
final class LoadTrackTask implements Runnable {
	final Audio146388 audio;

	final AudioItem item;

	final ShoutcastMetadata r;

	LoadTrackTask(final Audio146388 audio, final AudioItem item,
			final ShoutcastMetadata r) {
		this.audio = audio;
		this.item = item;
		this.r = r;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);

		audio.setTrackInfo(item, r);

		// Resets the offset so ScrollToPositionTaskAlt scrolls the new info to the top rather than
		// to a previous item's position.
		audio.trackInfoScrollY = 0;

		// The flag is set before showDialog(2) so the activity treats track info as showing.
		audio.showingTrackInfo = true;

		audio.showDialog(2);

	}
}
