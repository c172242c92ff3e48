/*
 * Receives the load result for one item. A loaded result goes with that item to the activity's
 * showTrackInfo. Errors -1 and -3 store the failing url in lastBadHtml, and other codes change
 * nothing.
 */
package com.CyleRia.SaberRubai;

final class PlayerCallback implements TrackLoadListener
{

    final Audio146392 activity;

    final AudioItem item;

    @Override
    public final void onError(String url, int error)
    {
        String message = "onError: " + error + " for: " + url;
        switch (error)
        {
            // -1 falls through to -3, so both codes take the same branch.
            case -1: // fall through
            case -3:
                activity.lastBadHtml = url;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onLoaded(ShoutcastMetadata result)
    {
        activity.showTrackInfo(item, result);
    }

    PlayerCallback(Audio146392 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

}
