/*
 * Fills the Audio146382 track-info fields once metadata arrives, then swaps dialog 3 for dialog 2.
 */
package com.CyleRia.SaberRubai;

final class AudioInfoListener implements TrackInfoCallback2 {
	private final Audio146382 audio;
	private final AudioItem item;

	AudioInfoListener(Audio146382 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
		audio.removeDialog(3);
		audio.mMetadataTask = null;

		audio.trackInfoTitle = item.getTitle();

		// A null info blanks artist, album and year, so dialog 2 never shows values left over from
		// an earlier track.
		if (info != null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		audio.trackInfoScrollY = 0;

		audio.mShowingTrackInfo = true;

		audio.pendingItem = null;

		audio.showDialog(2);
	}
}
