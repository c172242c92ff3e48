/*
 * Callback for one item's track-info lookup on Audio146387. It removes dialog 3, resets the load
 * state, fills the info fields and shows dialog 2.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoListener implements TrackInfoCallback2 {
	final Audio146387 audio;

	final AudioItem item;

	TrackInfoListener(final Audio146387 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		audio.removeDialog(3);

		Audio146387.resetLoadState(audio);

		audio.infoTitle = item.getTitle();

		// With trackInfo present, its year value goes into infoGenre; with null, artist, album and
		// genre are all blank.
		if (trackInfo != null) {
			audio.infoArtist = trackInfo.getArtist();
			audio.infoAlbum = trackInfo.getAlbum();
			audio.infoGenre = trackInfo.getYear();
		} else {
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoGenre = "";
		}

		// Comment is always blank on this path.
		audio.infoComment = "";
		audio.infoDescription = item.getDescription();

		Audio146387.fillTrackFields(audio);

		// The flag is set before prepareInfoDialog and showDialog(2) run.
		audio.trackInfoShowing = true;

		Audio146387.prepareInfoDialog(audio);

		audio.showDialog(2);
	}
}
