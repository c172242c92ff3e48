/*
 * Hands loaded Shoutcast metadata for the item to postTrackInfo. On errors -3 and -1 it stores the
 * URL in lastHtml; other codes change nothing.
 */
package com.CyleRia.SaberRubai;

final class TrackLoadCallback implements TrackLoadListener
{
	final Audio146389 activity;
	final AudioItem item;
	
	TrackLoadCallback(Audio146389 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	public void onLoaded(ShoutcastMetadata track) {
		Audio146389.postTrackInfo(activity, item, track);
	}

	public void onError(String url, int error) {
		String errorDetail = "onError: " + error + " for: " + url;
		
		switch (error)
		{
			case -3:
			case -1:
				activity.lastHtml = url;
				break;
				
			default:
				break;
		}
	}
}
