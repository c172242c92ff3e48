/*
 * Callback for one item's track-info lookup on Audio146388. It removes dialog 3, fills the
 * trackInfo fields from the result and shows dialog 2.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoListenerAlt implements TrackInfoCallback2 {
	final Audio146388 audio;

	final AudioItem item;

	TrackInfoListenerAlt(final Audio146388 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		audio.removeDialog(3);

		// Clearing metadataLoadTask marks the load as finished, so a later cancel finds no task to
		// stop.
		audio.metadataLoadTask = null;

		audio.trackInfoTitle = item.getTitle();

		// A null trackInfo leaves artist, album and year blank, while the title and description
		// still come from the item.
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		// The scroll offset is reset so the dialog opens at the top.
		audio.trackInfoScrollY = 0;

		audio.showingTrackInfo = true;

		// The pending item is cleared only after all fields are filled.
		audio.pendingTrackInfoItem = null;

		audio.showDialog(2);
	}
}
