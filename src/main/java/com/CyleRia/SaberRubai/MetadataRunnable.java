package com.CyleRia.SaberRubai;

/**
 * Shows fetched track info: removes dialog 3, fills the fields from the metadata, then shows
 * dialog 2.
 */
final class MetadataRunnable implements Runnable
{
    final Audio146421 audio;
    final AudioItem item;
    final ShoutcastMetadata metadata;

    MetadataRunnable(Audio146421 owner, AudioItem audioItem, ShoutcastMetadata trackMetadata)
    {
        audio = owner;
        item = audioItem;
        metadata = trackMetadata;
    }

    public final void run()
    {
        audio.removeDialog(3);
        Audio146421.fillTrackInfo(audio, item, metadata);
        audio.hideProgress();
        // Set before showDialog so the flag is already true while that call runs.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
