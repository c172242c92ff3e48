/*
 * Carries a Shoutcast page fetch back to the Audio146428 screen: a loaded result goes to
 * postTrackInfo together with the item it was fetched for.
 */
package com.CyleRia.SaberRubai;

/**
 * Hands a live stream's Shoutcast figures to an Audio146428 screen; a page that could not be
 * read or parsed is remembered, so the next request for that stream shows its title only.
 */
final class Audio146428LoadListener implements TrackLoadListener {
	private final Audio146428 activity;
	private final AudioItem item;

	Audio146428LoadListener(Audio146428 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onLoaded(ShoutcastMetadata result) {
		activity.postTrackInfo(item, result);
	}

	@Override
	public void onError(String url, int errorCode) {
		// Only the codes -1 and -3 record the URL in mLastBadHtml; any other code leaves it
		// unchanged and reports nothing.
		if (errorCode == -1 || errorCode == -3) {
			activity.mLastBadHtml = url;
		}
	}
}
