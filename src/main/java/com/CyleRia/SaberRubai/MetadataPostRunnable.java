package com.CyleRia.SaberRubai;

/**
 * Shows fetched track info: removes dialog 3, posts the metadata, shows dialog 2, then fetches
 * metadata for the item's URL again.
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
    audio.postMetadata(item, metadata);
    audio.hideProgress();
    // Set before showDialog so the flag is already true while that call runs.
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    audio.fetchMetadata(item.getUrl());
    }
}
