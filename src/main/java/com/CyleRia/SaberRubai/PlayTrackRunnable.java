package com.CyleRia.SaberRubai;

final class PlayTrackRunnable implements Runnable
{

    final Audio146392 activity;

    final AudioItem item;

    final ShoutcastMetadata result;

    @Override
    public final void run()
    {
        // Fills the info from the metadata, shows dialog 2, then sets the title for this key.
        activity.removeDialog(3);
        Audio146392.showTrackInfo(activity, item, result);
        Audio146392.prepareTrackInfoDialog(activity);
        // Set before showDialog(2); the dialog listeners reset it.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio146392.setTrackTitle(activity, item.getKey());
    }

    PlayTrackRunnable(Audio146392 activity, AudioItem item, ShoutcastMetadata result)
    {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

}
