package com.CyleRia.SaberRubai;

/**
 * Shows the info dialog with only the item's title and url. Artist, album, year and Shoutcast
 * fields stay blank.
 */
final class ShowTrackInfoTask implements Runnable {
	final Audio146429 audio;
	final AudioItem item;
	
	ShowTrackInfoTask(Audio146429 audin, AudioItem itin) {
		audio = audin;
		item = itin;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.resetTrackInfo();
		audio.clearTrackInfoLoading();
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoUrl = item.getUrl();
		audio.updateTrackInfoViews();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
