package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Class: PlaybackServiceConnectionV2
// Purpose: Implements the ServiceConnection callbacks for binding
//          to the audio playback service.

final class PlaybackServiceConnectionV2 implements ServiceConnection {

   // region Private Fields

   private final Audio146417 activity;

   // endregion

   // region Constructors

   PlaybackServiceConnectionV2 (
      Audio146417 activity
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
      activity.updatePlayPauseButtons (activity.audioService.isPlaying());

      // A service bound while paused makes the time blink.
      if (activity.audioService.getState() == PlaybackState.Paused) {
         activity.progressController.start();
      }

      if ((activity.playlist != null) && (activity.audioService != null)) {

         Playlist audioServicePlaylist = activity.audioService.getPlaylist();

         // A null or empty service playlist is replaced by the activity's; a non-empty copy of the
         // activity's playlist replaces the activity's.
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

         // The sync and playlist task run only when this flag is set.
         if (activity.needsInitialSync) {
            activity.refreshList (activity.getListView());
            activity.needsInitialSync = false;
         }

      }

      // Runs on every bind, even when the activity has no playlist.
      activity.updateShuffleIndicator (activity.getPlaylistMode());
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
