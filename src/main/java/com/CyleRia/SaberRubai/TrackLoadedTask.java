package com.CyleRia.SaberRubai;

/**
 * Applies the loaded shoutcast metadata to the item and shows dialog 2.
 */
final class TrackLoadedTask implements Runnable
{
final Audio146394 audio;
final AudioItem item;
final ShoutcastMetadata callback;

TrackLoadedTask(Audio146394 audio, AudioItem item, ShoutcastMetadata callback)	{ this.audio = audio; this.item = item; this.callback = callback; }

@Override
public final void run()
{
	audio.removeDialog(3);
	audio.setTrackInfo(item, callback);
	
	audio.trackInfoScrollY = 0;
	audio.showingTrackInfo = true;
	audio.showDialog(2);
}
}
