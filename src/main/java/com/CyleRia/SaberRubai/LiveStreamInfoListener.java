/*
 * Links a MetadataFetchTask to Audio146398 for one stream item. The task calls onError first when
 * the fetch failed and then always calls onLoaded, so a failed URL is recorded before the dialog
 * is posted.
 */
package com.CyleRia.SaberRubai;

final class LiveStreamInfoListener implements TrackLoadListener {
	private final Audio146398 activity;
	private final AudioItem item;

	LiveStreamInfoListener(Audio146398 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * The stream's figures, or the empty ones after a failure, go to the track info dialog.
	 */
	@Override
	public void onLoaded(ShoutcastMetadata metadata) {
		activity.postTrackInfo(item, metadata);
	}

	/**
	 * A page that could not be read (-1) or held no figures (-3) is remembered, so that the next
	 * request for the same stream shows its track info without fetching it again.
	 */
	@Override
	public void onError(String url, int errorCode) {
		if (errorCode == -1 || errorCode == -3) {
			// Only the latest failing URL is kept; a new failure replaces it, and other error
			// codes leave it unchanged.
			activity.lastBad7Html = url;
		}
	}
}
