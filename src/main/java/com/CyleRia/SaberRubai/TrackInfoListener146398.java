/*
 * Callback a tag fetch for Audio146398 calls on completion: it clears the fetch's bookkeeping,
 * fills the activity's track info fields and opens dialog 2.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoListener146398 implements TrackInfoCallback2 {
	private final Audio146398 activity;
	private final AudioItem item;

	TrackInfoListener146398(Audio146398 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Swaps the "getting track info" dialog (3) for the track info dialog (2) on the item's title,
	 * description and tags; a track whose tags could not be read shows none.
	 */
	@Override
	public void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		// The fetch has answered, so neither the task nor its item stays pending.
		activity.infoTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = info != null ? info.getArtist() : "";
		activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
		activity.trackInfoYear = info != null ? info.getYear() : "";
		// Tags, never stream figures, feed this dialog.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
