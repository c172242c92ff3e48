package com.CyleRia.SaberRubai;

/**
 * Shows dialog 2 from the item alone: artist, album, genre and comment are always empty strings.
 */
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

		Audio146388.resetLoadState(audio);

		Audio146388.prepareInfoDialog(audio);

		audio.infoTitle = item.getTitle();
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoGenre = "";
		audio.infoComment = "";
		audio.infoDescription = item.getDescription();

		Audio146388.fillTrackFields(audio);

		audio.trackInfoShowing = true;

		audio.showDialog(2);
	}
}
