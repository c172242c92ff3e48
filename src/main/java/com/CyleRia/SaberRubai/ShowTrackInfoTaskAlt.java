/*
 * Shows track-info dialog 2 on Audio146388 for an item using only its title and description, after
 * removing progress dialog 3.
 */
package com.CyleRia.SaberRubai;

final class ShowTrackInfoTaskAlt implements Runnable {
	final Audio146388 audio;

	final AudioItem item;

	ShowTrackInfoTaskAlt(final Audio146388 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);

		// Clearing the task and the pending item marks the metadata load as finished.
		audio.metadataLoadTask = null;

		audio.pendingTrackInfoItem = null;

		audio.trackInfoTitle = item.getTitle();
		// The other fields are blanked so values from a previous item do not carry over.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		// A zero offset makes the info start at the top.
		audio.trackInfoScrollY = 0;

		audio.showingTrackInfo = true;

		audio.showDialog(2);
	}
}
