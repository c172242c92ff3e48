package com.CyleRia.SaberRubai;

final class TrackInfoCallback implements TrackInfoCallback2 {
	
	final AudioItem item;
	final Audio146429 audio;
	
	TrackInfoCallback(Audio146429 audin, AudioItem itin) {
		audio = audin;
		item = itin;
	}
	
	@Override
	public final void onTrackInfoLoaded(TrackInfo result) {
		audio.removeDialog(3);
		audio.resetTrackInfo();
		audio.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog with the item's title and url. Artist, album and
		// year are then blank.
		if (result != null) {
			audio.trackInfoArtist = result.getArtist();
			audio.trackInfoAlbum = result.getAlbum();
			audio.trackInfoYear = result.getYear();
		}
		else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoUrl = item.getUrl();
		audio.updateTrackInfoViews();
		// Set before the dialog is shown. The dialog's cancel and click listeners clear it again.
		audio.showingTrackInfo = true;
		audio.clearTrackInfoLoading();
		audio.showDialog(2);
	}
}
