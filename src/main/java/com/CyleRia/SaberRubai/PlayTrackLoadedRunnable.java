package com.CyleRia.SaberRubai;

final class PlayTrackLoadedRunnable implements Runnable
{

    final Audio146393 activity;

    final AudioItem item;

    final ShoutcastMetadata result;

    @Override
    public final void run()
    {
        // Fills the info from the metadata, shows dialog 2, then sets the title for this key.
        activity.removeDialog(3);
        Audio146393.showTrackInfo(activity, item, result);
        Audio146393.prepareTrackInfoDialog(activity);
        // Set before showDialog(2); the dialog listeners reset it.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio146393.setTrackTitle(activity, item.getKey());
    }

    PlayTrackLoadedRunnable(Audio146393 activity, AudioItem item, ShoutcastMetadata result)
    {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

}
