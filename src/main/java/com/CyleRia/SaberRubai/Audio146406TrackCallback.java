/*
 * Forwards loaded Shoutcast metadata, with the item it was built for, to
 * Audio146406.onTrackLoaded. On error it stores the message in errorFile only for codes -3 and -1;
 * other codes change nothing.
 */
package com.CyleRia.SaberRubai;

// Load listener for track metadata
final class Audio146406TrackCallback implements TrackLoadListener {
	final Audio146406 activity;
	final AudioItem item;
	Audio146406TrackCallback(final Audio146406 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onLoaded(final ShoutcastMetadata callback) {
		Audio146406.onTrackLoaded(activity, item, callback);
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
