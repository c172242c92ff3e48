/*
 * Handles the outcome of loading a track: resolved metadata for the item goes to postTrackInfo,
 * while errors at most record the failing URL.
 */
package com.CyleRia.SaberRubai;

final class TrackLoadCallback3 implements TrackLoadListener
{
	final Audio146405	activity;
	final AudioItem		item;

	TrackLoadCallback3(Audio146405 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onLoaded(ShoutcastMetadata resolved)
	{
		Audio146405.postTrackInfo(activity, item, resolved);
	}

	@Override
	public void onError(String url, int errorCode)
	{
		// Most possible cases of errorCode are ignored.

		switch (errorCode)
		{
			// Codes -3 and -1 store the URL in lastBadHtml; every other code leaves the activity
			// unchanged.
			case -3:
			case -1:
			{
				activity.lastBadHtml = url;
				break;
			}
			default:
			{
				break;
			}
		}
	}
}
