/*
 * Track-load callback tied to one activity and item; on error, codes -1 and -3 store the returned
 * html in lastHtml.
 */
package com.CyleRia.SaberRubai;

/**
 * Passes loaded metadata for one item to showMetadata.
 */
final class ListErrorListener
implements TrackLoadListener
{
	final Audio146416 activity;
	final AudioItem item;

	ListErrorListener(
		Audio146416 audio, AudioItem track)
	{
		activity = audio;
		item = track;
	}

	@Override
	public void onLoaded(ShoutcastMetadata metadata)
	{
		activity.showMetadata(
			item, metadata );
	}

	@Override
	public void onError(String html, int code)
	{
		String msg =
			"onError: " + code
			+ " for: " + html;

		// Every other error code is ignored and leaves lastHtml unchanged.
		switch ( code )
		{
			case -3:
			case -1:
				activity.lastHtml = html;
				break;
		}
	}

}
