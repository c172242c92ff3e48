package com.CyleRia.SaberRubai;

/**
 * Passes load results for one item back to the activity.
 */
final class ItemDownloadListenerAlt implements TrackLoadListener {
	final Audio146388 audio;

	final AudioItem item;

	ItemDownloadListenerAlt(final Audio146388 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onLoaded(final ShoutcastMetadata r) {
		audio.showTrackInfo(item, r);
	}

	@Override
	public final void onError(final String url, final int statusCode) {
		final String e = "onError: " + statusCode + " for: " + url;

		// Only status codes -3 and -1 store the URL in lastHtml; any other code leaves it
		// untouched.
		switch (statusCode) {
		case -3:
		case -1:
			audio.lastHtml = url;
			break;
		default:
			break;
		}
	}
}
