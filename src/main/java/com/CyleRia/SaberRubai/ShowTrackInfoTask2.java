/*
 * Shows track-info dialog 2 for an item using only its title and description, replacing progress
 * dialog 3.
 */
package com.CyleRia.SaberRubai;

final class ShowTrackInfoTask2 implements Runnable {
	final Audio146387 audio;

	final AudioItem item;

	ShowTrackInfoTask2(final Audio146387 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);

		// The load state is reset and the dialog prepared before any fields are set.
		Audio146387.resetLoadState(audio);

		Audio146387.prepareInfoDialog(audio);

		audio.infoTitle = item.getTitle();
		// Artist, album, genre and comment are blanked so values from a previous item do not
		// remain.
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoGenre = "";
		audio.infoComment = "";
		audio.infoDescription = item.getDescription();

		Audio146387.fillTrackFields(audio);

		audio.trackInfoShowing = true;

		audio.showDialog(2);
	}
}
