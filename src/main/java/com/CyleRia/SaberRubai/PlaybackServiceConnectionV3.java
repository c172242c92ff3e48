package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Class: PlaybackServiceConnectionV3
// Purpose: Implements the ServiceConnection callbacks for binding
//          to the audio playback service.

final class PlaybackServiceConnectionV3 implements ServiceConnection {

   // region Private Fields

   private final Audio146418 activity;

   // endregion

   // region Constructors

   PlaybackServiceConnectionV3 (
      Audio146418 activity
   ) {
      this.activity = activity;
   }

   // endregion

   // region Public Methods

   // Method 1: onServiceConnected()
   public final void onServiceConnected (
      ComponentName componentName,
      IBinder service
   ) {

      // The binder must be a ServiceBinder whose service is an AudioService, else a
      // ClassCastException is thrown.
      activity.audioService = (AudioService) ((ServiceBinder) service).getService();
      activity.serviceBound = true;

      activity.refreshSeekBar();
      activity.updatePlayButtons(activity.audioService.isPlaying());

      // A paused service makes the time blink again on every bind.
      if (activity.audioService.getState() == PlaybackState.Paused) {
         activity.startTimeBlinking();
      }

      if ((activity.playlist != null) && (activity.audioService != null)) {

         Playlist audioServicePlaylist = activity.audioService.getPlaylist();

         // A null or empty service playlist is replaced by the activity's; a non-empty one that
         // matches replaces the activity's copy.
         if ((audioServicePlaylist != null) && (audioServicePlaylist.size() != 0)) {

            // After adopting the service playlist, the adapter is given the same list so the view
            // matches it.
            if (activity.playlist.matches (audioServicePlaylist)) {
               activity.playlist = audioServicePlaylist;
               activity.audioService.refresh();
               activity.audioService.setAutoPlay (activity.getCurrentPosition());
               activity.getCurrentPosition();

               PlaylistAdapter adaptor = (PlaylistAdapter) activity.getListAdapter();
               if (adaptor != null) {
                  adaptor.setPlaylist (audioServicePlaylist);
               }

            }

         } else {

            activity.audioService.setPlaylist (activity.playlist);
            activity.audioService.refresh();
            activity.audioService.setAutoPlay (activity.getCurrentPosition());

         }

         activity.getCurrentPosition();

         // The sync and playlist task run only when needsListRestore is set.
         if (activity.needsListRestore) {
            activity.updateList (activity.getListView());
            activity.needsListRestore = false;
         }

      }

      // Runs on every bind, even when the activity has no playlist.
      activity.updatePlayOrderIndicator (activity.getPlayOrder());
      activity.updateRepeatIndicator (activity.getRepeatMode());

   }

   // Method 2: onServiceDisconnected()
   public final void onServiceDisconnected (
      ComponentName componentName
   ) {
      activity.serviceBound = false;
   }

   // endregion

}
