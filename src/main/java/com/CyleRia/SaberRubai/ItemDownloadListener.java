/*
 * Receives the result of loading metadata for one AudioItem: on success it passes the metadata and
 * that item to applyMetadata, and on failure it may record the URL.
 */
package com.CyleRia.SaberRubai;

final class ItemDownloadListener implements TrackLoadListener {
	final Audio146387 audio;

	final AudioItem item;

	ItemDownloadListener(final Audio146387 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onLoaded(final ShoutcastMetadata r) {
		Audio146387.applyMetadata(audio, item, r);
	}

	@Override
	public final void onError(final String url, final int statusCode) {
		final String e = "onError: " + statusCode + " for: " + url;

		// Only codes -3 and -1 store the URL in lastErrorUrl; any other code leaves it unchanged.
		switch (statusCode) {
		case -3:
		case -1:
			audio.lastErrorUrl = url;
			break;
		default:
			break;
		}
	}
}
