package com.CyleRia.SaberRubai;

final class TrackInfoCallback implements TrackInfoCallback2 {
	
	final AudioItem item;
	final Audio146429 audio;
	
	TrackInfoCallback(Audio146429 audin, AudioItem itin) {
		audio = audin;
		item = itin;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo result) {
		audio.removeDialog(3);
		audio.metadataLoader = null;
		audio.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog with the item's title and description. Artist, album and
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
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		// Set before the dialog is shown. The dialog's cancel and click listeners clear it again.
		audio.showingTrackInfo = true;
		audio.pendingItem = null;
		audio.showDialog(2);
	}
}
