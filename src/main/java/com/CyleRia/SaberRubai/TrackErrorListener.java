/*
 * Receives an Audio146395 screen's 7.html lookup for one item, fixed at construction: results go
 * through the static postTrackInfo, and only read and parse failures touch lastBad7Html.
 */
package com.CyleRia.SaberRubai;

final class TrackErrorListener implements TrackLoadListener {
	private final Audio146395 activity;
	private final AudioItem item;

	TrackErrorListener(Audio146395 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * The live stream's figures, or ShoutcastMetadata.empty() after a failure, go to the screen
	 * to be shown with the item.
	 */
	public final void onLoaded(ShoutcastMetadata metadata) {
		Audio146395.postTrackInfo(activity, item, metadata);
	}

	/**
	 * A page that could not be read (-1) or held no figures (-3) is remembered in lastBad7Html, so
	 * the screen does not fetch it again; other codes change nothing.
	 */
	public final void onError(String url, int errorCode) {
		if (errorCode == -1 || errorCode == -3) {
			// Each such failure replaces the URL kept before it.
			activity.lastBad7Html = url;
		}
	}
}
