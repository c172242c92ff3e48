package com.CyleRia.SaberRubai;

final class AudioLoadListener implements TrackLoadListener {
	private final Audio146382 audio;
	private final AudioItem item;

	AudioLoadListener(Audio146382 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onLoaded(ShoutcastMetadata result) {
		// Passes the loaded metadata on to the activity for display.
		audio.postTrackInfo(item, result);
	}

	@Override
	public void onError(String url, int errorCode) {
		String error = "onError: " + errorCode + " for: " + url;

		// Only error codes -3 and -1 record the URL in mLastBadHtml; other codes are ignored.
		switch (errorCode) {
		case -3:
		case -1:
			audio.mLastBadHtml = url;
			break;
		}
	}
}
