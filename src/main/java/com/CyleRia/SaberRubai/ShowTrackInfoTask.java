package com.CyleRia.SaberRubai;

/**
 * Shows the info dialog with only the item's title and description. Artist, album, year and Shoutcast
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
		audio.metadataLoader = null;
		audio.pendingItem = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
