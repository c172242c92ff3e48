package com.CyleRia.SaberRubai;

/**
 * Shows fetched track info: removes dialog 3, posts the metadata, shows dialog 2, then fetches
 * metadata for the item's URL again.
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
        audio.postTrackInfo(item, metadata);
        audio.hideProgress();
        // Set before showDialog so the flag is already true while that call runs.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.fetchMetadata(item.getUrl());
    }
}
