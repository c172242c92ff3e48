/*
 * Handles fetched track info for one item. It closes dialog 3, clears currentTask and
 * pendingTrack, and fills the activity's track-info fields from the info and the item. It then
 * opens dialog 2 scrolled to the top.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoCallback146393 implements TrackInfoCallback2
{
final Audio146393 audio;
final AudioItem item;

TrackInfoCallback146393(Audio146393 audio, AudioItem item)	{ this.audio = audio; this.item = item; }

@Override
public final void onTrackInfo(TrackInfo info)
{
	audio.removeDialog(3);
	audio.currentTask = null;
	
	audio.trackInfoTitle = item.getTitle();
	// A null info sets artist, album and year to empty strings, so values from an earlier track
	// are not shown.
	if (info != null)
	{
		audio.trackInfoArtist		= info.getArtist();
		audio.trackInfoAlbum	 	= info.getAlbum();
		audio.trackInfoYear	 		= info.getYear();
	}
	else
	{
		audio.trackInfoArtist		= "";
		audio.trackInfoAlbum	 	= "";
		audio.trackInfoYear	 		= "";
	}
	audio.trackInfoShoutcast	= "";
	audio.trackInfoDescription	= item.getDescription();
	audio.trackInfoScrollY = 0;
	
	audio.showingTrackInfo = true;
	audio.pendingTrack = null;
	audio.showDialog(2);
}
}
