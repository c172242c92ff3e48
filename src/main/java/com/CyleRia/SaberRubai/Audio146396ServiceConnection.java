/*
 * Handles the bind result for the owner. It stores the AudioService taken from the binder, marks
 * the owner bound, and brings the seek bar, play and pause buttons and blinking into line with the
 * service's state. When the owner has a playlist, the service takes it if the service's own is
 * null or empty. If the service's playlist matches the owner's, the owner switches to the
 * service's object instead. In every other case both are left alone. The shuffle and repeat
 * indicators are redrawn last, with or without a playlist.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the owner to the audio service: keeps the service reference and the bound flag, brings
 * the controls up to date and gives the service the owner's playlist when it holds none.
 */
final class Audio146396ServiceConnection implements ServiceConnection
{
   Audio146396ServiceConnection(Audio146396 audio)
   {
      owner = audio;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder service)
   {
      // The binder must be a ServiceBinder whose getService returns an AudioService; otherwise the
      // casts throw ClassCastException.
      owner.audioService = (AudioService)((ServiceBinder)service).getService();
      owner.isServiceBound = true;

      owner.updateSeekBar();
      owner.updatePlayPauseButtons(owner.audioService.isPlaying());

      // A paused service makes the current time blink.
      if (owner.audioService.getState() == PlaybackState.Paused)
         owner.progressController.start();

      if (owner.playlist != null)
      {
         Playlist servicePlaylist = owner.audioService.getPlaylist();

         // An empty service playlist counts the same as none: the owner's list is handed over,
         // refreshed, and auto-play is set from the owner's static play mode.
         if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
         {
            owner.audioService.setPlaylist(owner.playlist);
            owner.audioService.refresh();
            owner.audioService.setAutoPlay(Audio146396.getPlayMode());
         }
         else if (owner.playlist.matches(servicePlaylist))
         {
            // The owner, its adapter and the service then share one playlist object.
            owner.playlist = servicePlaylist;
            owner.audioService.refresh();
            owner.audioService.setAutoPlay(Audio146396.getPlayMode());

            PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
            if (adapter != null)
               adapter.setPlaylist(servicePlaylist);
         }

         // On a fresh start the list is refreshed once the service is there, which plays the
         // first track; refreshListAdapter clears the flag.
         if (owner.refreshOnStart)
            owner.refreshListAdapter(owner.getListView());
      }

      // This runs even when the owner has no playlist, so the icons always match the stored modes
      // after a bind.
      owner.updateShuffleIndicator(owner.getShuffleMode());
      owner.updateRepeatIndicator(owner.getRepeatMode());
   }

   @Override
   public void onServiceDisconnected(ComponentName name)
   {
      // The service reference stays; only the flag is cleared.
      owner.isServiceBound = false;
   }

   final Audio146396 owner;
}
