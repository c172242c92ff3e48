/*
 * Receives one item's 7.html lookup for an Audio146402 screen; the item is fixed at construction,
 * so each lookup needs its own callback.
 */
package com.CyleRia.SaberRubai;

final class ShoutcastInfoCallback146402 implements TrackLoadListener {
	private final Audio146402 activity;
	private final AudioItem item;

	ShoutcastInfoCallback146402(Audio146402 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Hands the live stream's figures (empty ones after a failure) to the screen.
	 */
	public final void onLoaded(ShoutcastMetadata metadata) {
		activity.postTrackInfo(item, metadata);
	}

	/**
	 * A 7.html that could not be read (-1) or parsed (-3) is kept in lastBad7Html, so it is not
	 * asked for again; any other code is ignored.
	 */
	public final void onError(String url, int errorCode) {
		if (errorCode == -1 || errorCode == -3) {
			// Only the latest bad URL is kept, and each new one replaces the one before.
			activity.lastBad7Html = url;
		}
	}
}
