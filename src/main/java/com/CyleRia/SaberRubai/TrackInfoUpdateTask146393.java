package com.CyleRia.SaberRubai;

/**
 * Opens dialog 2 with only the item's title and description. Artist, album, year and shoutcast are
 * blanked.
 */
final class TrackInfoUpdateTask146393 implements Runnable
{
final Audio146393 audio;
final AudioItem item;

TrackInfoUpdateTask146393(Audio146393 audio, AudioItem item) { this.audio = audio; this.item = item; }

@Override
public final void run() 
{
	audio.removeDialog(3);
	audio.currentTask = null;
	audio.pendingTrack = null;
	
	audio.trackInfoTitle = item.getTitle();
	audio.trackInfoArtist = audio.trackInfoAlbum	= audio.trackInfoYear	= audio.trackInfoShoutcast = "";
	audio.trackInfoDescription = item.getDescription();
	audio.trackInfoScrollY = 0;
	
	audio.showingTrackInfo = true;
	
	audio.showDialog(2);
}
}
