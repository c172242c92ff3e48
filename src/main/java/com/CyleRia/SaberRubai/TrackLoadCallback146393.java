/*
 * Links a metadata load to one item: on success it hands the item and the metadata to
 * showTrackInfo. For error types -3 and -1 it stores the error text in lastBadHtml, and other
 * types do nothing.
 */
package com.CyleRia.SaberRubai;

final class TrackLoadCallback146393 implements TrackLoadListener
{
final Audio146393 audio;
final AudioItem item;

TrackLoadCallback146393(Audio146393 audio, AudioItem item)	{ this.audio = audio; this.item = item; }

@Override
public final void onLoaded(ShoutcastMetadata metadata)
{
	audio.showTrackInfo(item, metadata);
}

@Override
public final void onError(String error, int type)
{
	String errSpec = "onError: "+ type +" for: "+ error;
	
	switch (type)
	{
		case -3:
		case -1:
		{
			audio.lastBadHtml = error;
			break;
		}
		
		default:
			break;
	}
}
}
