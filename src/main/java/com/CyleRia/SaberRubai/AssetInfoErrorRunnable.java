/*
 * Fallback for an asset whose track info cannot be read: it fills the activity's track-info fields
 * from the AudioItem alone and shows the info dialog.
 */
package com.CyleRia.SaberRubai;

final class AssetInfoErrorRunnable implements Runnable {
	private final Audio146398 activity;
	private final AudioItem item;

	AssetInfoErrorRunnable(Audio146398 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * An asset that could not be opened still gets the track info dialog (2), with its title and
	 * description and no tags or stream figures.
	 */
	public final void run() {
		// Removing dialog 3 and clearing infoTask and pendingItem ends the pending request before
		// dialog 2 is shown.
		activity.removeDialog(3);
		activity.infoTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// The dialog opens scrolled to the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
