/*
 * Applies PlaylistManager results to the owning activity. When a saved playlist is loaded or an
 * expanded one is ready, it takes the manager's static current playlist and reapplies the repeat
 * and shuffle modes stored in preferences. It then pushes that playlist to the audio service and
 * to the list. A failed load starts an expansion instead. Completing an expansion, or an
 * ERROR_EXPANDING status, hides the action-bar refresh progress.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts when the PlaylistManager is done loading, expanding or
 * saving the playlist.
 */
public class Audio146422$PlaylistManagerReceiver extends BroadcastReceiver
{
   /** The owning activity. */
   final Audio146422 activity;

   /**
    * Instantiates a new playlist manager receiver.
    *
    * @param activity the activity
    */
   public Audio146422$PlaylistManagerReceiver(final Audio146422 activity)
   {
      // The activity must be non-null: every branch of onReceive dereferences it.
      this.activity = activity;
   }

   /* (non-Javadoc)
    * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
    */
   @Override
   public void onReceive(final Context context, final Intent intent)
   {
      final String action = intent.getAction();
      // restart is computed before activity.playlist is replaced, so it tests the service's list
      // against the old activity list. The service is switched over only if it had no list or was
      // playing the one being replaced.
      if ("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
         // The service gets the new list if it has none or is using the
         // matching one.
         final boolean restart =
            (activity.audioService != null) &&
            ((activity.audioService.getPlaylist() == null) ||
             activity.audioService.getPlaylist().matches(activity.playlist));
         // Both modes come from shared preferences and are captured before the swap. The stored
         // user choice then wins over whatever modes the loaded file carried.
         final RepeatMode originalRepeat = activity.getRepeatMode();
         final PlayOrder originalOrder = activity.getShuffleMode();
         // This is the static playlist the manager published. When it is null the activity keeps
         // its current list and nothing else in this branch runs.
         final Playlist savedPlaylist = Audio146422_PlaylistManager.getCurrentPlaylist();
         if (savedPlaylist != null)
         {
            activity.playlist = savedPlaylist;
            activity.playlist.setRepeatMode(originalRepeat);
            activity.playlist.setPlayOrder(originalOrder);
            // updateServicePlaylist may already hand the list to the service. The restart block
            // below sets it again and refreshes.
            activity.updateServicePlaylist(activity.playlist);

            activity.updateListAdapter(activity.getListView());
            activity.updateShuffleIndicator(activity.getShuffleMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());
            // Writes the loaded list back with the reapplied modes under the same file name.
            activity.savePlaylist();

            if (restart)
            {
               // restart being true guarantees that audioService was non-null when it was
               // computed.
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            // After a reload, the ticker is restarted only if the service is paused on this
            // playlist. This restores the paused display that a state broadcast would otherwise
            // have set.
            activity.refreshSeekBar();
            if ((activity.audioService != null) && (activity.isPlayingThisPlaylist()))
            {
               if (activity.audioService.getState() == PlaybackState.Paused)
               {
                  if (activity.progressTicker != null)
                  {
                     activity.progressTicker.start();
                  }
               }
            }
         }
      }
      else if ("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
         // expandPlaylist builds a fresh automatic list from the resource arrays. It asks the
         // manager to expand and save it, and the answer arrives later as PLAYLIST_EXPANDED.
         activity.expandPlaylist();
      }
      else if ("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
         // Same hand-over as the loaded case, except there is no explicit save here, because
         // expandPlaylist already sets SAVE_AFTER_EXPANDING. The seek-bar and ticker refresh is
         // also skipped.
         final boolean restart =
            (activity.audioService != null) &&
            ((activity.audioService.getPlaylist() == null) ||
             activity.audioService.getPlaylist().matches(activity.playlist));
         final RepeatMode originalRepeat = activity.getRepeatMode();
         final PlayOrder originalOrder = activity.getShuffleMode();
         final Playlist expandedPlaylist =
            Audio146422_PlaylistManager.getCurrentPlaylist();
         if (expandedPlaylist != null)
         {
            activity.playlist = expandedPlaylist;
            activity.playlist.setRepeatMode(originalRepeat);
            activity.playlist.setPlayOrder(originalOrder);
            activity.updateServicePlaylist(activity.playlist);
            
            activity.updateListAdapter(activity.getListView());
            activity.updateShuffleIndicator(activity.getShuffleMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());

            if (restart)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
         }
         // Runs even when no expanded list is available, so the spinner shown by expandPlaylist is
         // always taken down on this broadcast.
         activity.hideRefreshProgress();
      }
      else if ("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
         // Nothing to do.
      }
      else if ("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.ERROR".equals(action))
      {
         final String statusString =
            intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
         if (statusString != null)
         {
            // valueOf throws on an unknown status name. Only ERROR_EXPANDING hides the progress;
            // other error statuses leave it showing.
            final PlaylistStatus status =
               PlaylistStatus.valueOf(statusString);
            switch (status)
            {
               case ERROR_EXPANDING:
                  activity.hideRefreshProgress();
                  break;
               default:
                  break;
            }
         }
      }
   }
}
