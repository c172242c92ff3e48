/*
 * Hands loaded Shoutcast metadata for its item to the activity. On error codes -3 or -1 it stores
 * the URL in lastBadHtml; other codes are ignored.
 */
package com.CyleRia.SaberRubai;

final class PlaybackCallback implements TrackLoadListener {

	final AudioItem item;
	final Audio146429 audio;

	PlaybackCallback(Audio146429 audin, AudioItem itin) {
		audio = audin;
		item = itin;
	}

	@Override
	public final void onLoaded(ShoutcastMetadata metadata) {
		audio.showPendingMetadata(item, metadata);
	}
	
	@Override
	public final void onError(String url, int result) {
    	
    	String s = "onError: " + result + " for: " + url;
    	
		switch(result) {
			case -3:
			case -1:
				audio.lastBadHtml = url;
				break;
				
			default:
				break;
		}
	}
}
