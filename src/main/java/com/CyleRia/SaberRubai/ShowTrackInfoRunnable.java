/*
 * Shows dialog 2 for an item using only its title and description, after closing dialog 3 and
 * dropping the metadata task.
 */
package com.CyleRia.SaberRubai;

final class ShowTrackInfoRunnable implements Runnable {
	private final Audio146382 audio;
	private final AudioItem item;

	ShowTrackInfoRunnable(Audio146382 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
		audio.removeDialog(3);
		audio.mMetadataTask = null;
		audio.pendingItem = null;

		audio.trackInfoTitle = item.getTitle();
		// Artist, album, year and Shoutcast are blanked so that no earlier track's values show.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		// Resetting the offset makes the dialog open scrolled to the top.
		audio.trackInfoScrollY = 0;

		audio.mShowingTrackInfo = true;

		audio.showDialog(2);
	}
}
