/*
 * Passes loaded Shoutcast metadata and the item it was built for on to Audio146407.onTrackLoaded.
 * On error only codes -3 and -1 have an effect, storing the message in errorFile; every other code
 * is ignored.
 */
package com.CyleRia.SaberRubai;

// Load listener for track metadata
final class Audio146407TrackCallback implements TrackLoadListener {
	final Audio146407 activity;
	final AudioItem item;
	Audio146407TrackCallback(final Audio146407 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onLoaded(final ShoutcastMetadata callback) {
		Audio146407.onTrackLoaded(activity, item, callback);
	}
	@Override
	public final void onError(final String message,
			final int what) {
		final String logMessage = "onError: " + what + " for: " + message;
		switch (what) {
			case -3:
			case -1: {
				activity.errorFile = message;
				break;
			}
		}
	}
}
