/*
 * Runs when an asset's tags could not be read, and swaps the progress dialog for a track info
 * dialog built from playlist text only.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoErrorRunnable146402 implements Runnable {
	private final Audio146402 activity;
	private final AudioItem item;

	TrackInfoErrorRunnable146402(Audio146402 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * An asset whose file could not be opened: the track info dialog shows only what the playlist
	 * holds, its title and description.
	 */
	public final void run() {
		// Dialog 3 is removed before dialog 2 opens.
		activity.removeDialog(3);
		// The fetch is over, so neither the task nor its item stays pending.
		activity.trackInfoTask = null;
		activity.pendingTrackItem = null;
		activity.trackInfoTitle = item.getTitle();
		// No tags were read, so artist, album, year and the stream field are blank.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
