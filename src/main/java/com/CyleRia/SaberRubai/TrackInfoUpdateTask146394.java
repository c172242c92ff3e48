/*
 * After removing dialog 3 and clearing metadataTask and pendingItem, opens dialog 2 with only the
 * item's title and description. The chained assignment blanks the other four fields, and the
 * scroll offset is reset to zero.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoUpdateTask146394 implements Runnable
{
final Audio146394 audio;
final AudioItem item;

TrackInfoUpdateTask146394(Audio146394 audio, AudioItem item) { this.audio = audio; this.item = item; }

@Override
public final void run() 
{
	audio.removeDialog(3);
	audio.metadataTask = null;
	audio.pendingItem = null;
	
	audio.trackInfoTitle = item.getTitle();
	audio.trackInfoArtist = audio.trackInfoAlbum	= audio.trackInfoYear	= audio.trackInfoShoutcast = "";
	audio.trackInfoDescription = item.getDescription();
	audio.trackInfoScrollY = 0;
	
	audio.showingTrackInfo = true;
	
	audio.showDialog(2);
}
}
