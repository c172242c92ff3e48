package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, stores the audio service, brings the seek bar and playlist in line with it, and
 * refreshes the connection UI.
 */
final class Audio146397ServiceConnection implements ServiceConnection
{
   Audio146397ServiceConnection(Audio146397 audio)
   {
      owner = audio;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder service)
   {
      // Save the service instance for local interactions.
      AudioService localAudioService = (AudioService)((ServiceBinder)service).getService();
      owner.audioService = localAudioService;
      owner.isServiceBound = true;
      owner.updateSeekBar();
      owner.updateProgressTimer();

      // A service found paused resumes as soon as the activity binds.
      if (owner.audioService.getState() == PlaybackState.Paused)
         Audio146397.resumePlayback(owner);

      // Only hand the playlist to the service if one is loaded at the activity.
      if ((owner.playlist != null) && (owner.audioService != null))
      {
         // If the service has no playlist or an empty one, put ours in.
         Playlist p = owner.audioService.getPlaylist();
         // A null or empty service playlist receives ours, along with the current play mode.
         if ((p == null) || (p.size() == 0))
         {
            owner.audioService.setPlaylist(owner.playlist);
            owner.audioService.refresh();
            owner.audioService.setAutoPlay(Audio146397.getPlayMode());
         }
         // Otherwise take over the service's playlist if it matches ours.
         else if (owner.playlist.matches(p))
         {
            // A non-empty service playlist that matches is kept. The activity and its adapter
            // switch to it rather than replacing it.
            owner.playlist = p;
            owner.audioService.refresh();
            owner.audioService.setAutoPlay(Audio146397.getPlayMode());

            Audio146397.getPlayMode();
            final PlaylistAdapter la = (PlaylistAdapter) owner.getListAdapter();
            if (la != null)
               la.setPlaylist(p);
         }

         Audio146397.getPlayMode();
         // A refresh runs only when a playlist is loaded, and only after the playlist is synced.
         if (owner.refreshOnStart)
         {
            Audio146397.startRefresh(owner);
            Audio146397.updateRefreshButtons(owner);
         }
      }

      Audio146397.updateConnectionUi(owner);
      return;
   }

   @Override
   public void onServiceDisconnected(ComponentName name)
   {
      // Only the flag is cleared; audioService still holds the old reference.
      owner.isServiceBound = false;
      return;
   }

   final Audio146397 owner;
}
