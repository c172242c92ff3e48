package com.CyleRia.SaberRubai;

/**
 * Shows fetched track info: removes dialog 3, fills in the metadata and shows dialog 2.
 */
final class MetadataPostRunnable implements Runnable
{
    final Audio146422 audio;
    final AudioItem item;
    final ShoutcastMetadata metadata;

    MetadataPostRunnable(Audio146422 owner, AudioItem audioItem, ShoutcastMetadata trackMetadata)
    {
        audio = owner;
        item = audioItem;
        metadata = trackMetadata;
    }

    public final void run()
    {
    audio.removeDialog(3);
    audio.setTrackInfo(item, metadata);
    audio.trackInfoScrollY = 0;
    // Set before showDialog so the flag is already true while that call runs.
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    }
}
