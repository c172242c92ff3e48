/*
 * Binds a metadata load to one fixed item: on success the item and the metadata go to
 * postTrackInfo. onError only records text on the activity and shows nothing to the user.
 */
package com.CyleRia.SaberRubai;

final class TrackLoadCallback146394 implements TrackLoadListener
{
final Audio146394 audio;
final AudioItem item;

TrackLoadCallback146394(Audio146394 audio, AudioItem item)	{ this.audio = audio; this.item = item; }

@Override
public final void onLoaded(ShoutcastMetadata metadata)
{
	audio.postTrackInfo(item, metadata);
}

@Override
public final void onError(String error, int type)
{
	String errSpec = "onError: "+ type +" for: "+ error;
	
	switch (type)
	{
		// Types -3 and -1 keep the error text in lastHtml. Other types are ignored.
		case -3:
		case -1:
		{
			audio.lastHtml = error;
			break;
		}
		
		default:
			break;
	}
}
}
