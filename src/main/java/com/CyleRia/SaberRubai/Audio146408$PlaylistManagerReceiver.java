/*
 * Finishes the load and expand requests the activity sends to the playlist manager service. On a
 * loaded or expanded result it takes the playlist the manager left in its shared static slot and
 * reapplies the repeat and shuffle modes stored in preferences. It then syncs that playlist into
 * the audio service and rebuilds the list and the indicators. Load results are also saved back.
 * Expand results and expand errors clear the refresh spinner, and a failed load falls back to an
 * expand request.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146408$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio146408 activity;
  
  public Audio146408$PlaylistManagerReceiver(Audio146408 audio146408)
  {
    super();
    activity = audio146408;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean continueWithNewPlaylist = true;
    String action = intent.getAction();
    if ("com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // && binds tighter than ||, so the flag is cleared when there is no service, or when the
      // service holds a playlist that does not match ours. The service's list is therefore
      // replaced only if it is empty or equivalent. A null service always clears the flag, which
      // keeps the setPlaylist call below from running without a service.
      if (activity.audioService == null || activity.audioService.getPlaylist() != null
          && !activity.audioService.getPlaylist().matches(activity.playlist))
        continueWithNewPlaylist = false;
      // The modes are read from saved preferences before the swap, so the incoming playlist takes
      // the user's last choices rather than the ones the manager built it with.
      RepeatMode oldRepeatMode = activity.getRepeatMode();
      PlayOrder oldPlaylistMode = activity.getPlaylistMode();
      final Playlist currentPlaylist = Audio146408_PlaylistManager.getSharedPlaylist();
      if (currentPlaylist != null)
      {
        activity.playlist = currentPlaylist;
        activity.playlist.setRepeatMode(oldRepeatMode);
        activity.playlist.setPlayOrder(oldPlaylistMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.updateList(activity.getListView());
        activity.updateIndicators();
        activity.savePlaylist();
        if (continueWithNewPlaylist)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
        activity.refreshSeekBar();
        if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
            && activity.audioService.getState() == PlaybackState.Paused)
        {
          activity.startTimeBlink();
        }
      }
    }
    else if ("com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // If no stored playlist could be loaded, the activity asks the manager to build one from
      // resources instead. That reply comes back as PLAYLIST_EXPANDED.
      activity.expandPlaylist();
    }
    else if ("com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // Same guard as the load branch: a bound service that holds a non-matching playlist keeps
      // it.
      if (activity.audioService == null || activity.audioService.getPlaylist() != null
          && !activity.audioService.getPlaylist().matches(activity.playlist))
        continueWithNewPlaylist = false;
      RepeatMode oldRepeatMode = activity.getRepeatMode();
      PlayOrder oldPlaylistMode = activity.getPlaylistMode();
      final Playlist currentPlaylist = Audio146408_PlaylistManager.getSharedPlaylist();
      if (currentPlaylist != null)
      {
        activity.playlist = currentPlaylist;
        activity.playlist.setRepeatMode(oldRepeatMode);
        activity.playlist.setPlayOrder(oldPlaylistMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.updateList(activity.getListView());
        activity.updateIndicators();
        if (continueWithNewPlaylist)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
      }
      // Hidden even when the shared slot is empty, so the spinner that expandPlaylist started is
      // always cleared once the expansion reports back.
      activity.hideProgressIndicator();
    }
    else if (!"com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.ERROR".equals(action))
    {
      // Only the ERROR action gets here, because a saved confirmation needs no UI change. valueOf
      // throws on a STATUS name that is not a PlaylistStatus constant, and only ERROR_EXPANDING
      // has a visible effect.
      String result = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
      if (result != null)
      {
        PlaylistStatus status = PlaylistStatus.valueOf(result);
        switch (status)
        {
        case ERROR_EXPANDING:
          activity.hideProgressIndicator();
          break;
        default:
          break;
        }
      }
    }
  }
  
}
