/*
 * Connects Audio146419 to the playback service and reconciles playlists. An empty service receives
 * the activity's playlist; a matching one replaces the activity's own, so both share one instance;
 * a different one is left alone. Controls and indicators are refreshed on each connect, while
 * disconnect only clears serviceBound.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection5 implements ServiceConnection {
  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
    audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
    audio.serviceBound = true;
    audio.updateSeekBar();
    audio.updatePlayPauseButtons(audio.audioService.isPlaying());
    if (audio.audioService.getState() == PlaybackState.Paused) {
      // Only a Paused service state starts the time blink.
      audio.startTimeBlink();
    }
    // Without an activity playlist there is nothing to reconcile, so only the indicators are
    // refreshed.
    if (audio.playlist == null || audio.audioService == null) {
      audio.updateIndicators();
      return;
    }
    Playlist playlist = audio.audioService.getPlaylist();
    if (playlist == null || playlist.size() == 0) {
      audio.audioService.setPlaylist(audio.playlist);
      audio.audioService.refresh();
      audio.audioService.setAutoPlay(Audio146419.getPlaybackMode());
    } else if (audio.playlist.matches(playlist)) {
      audio.playlist = playlist;
      audio.audioService.refresh();
      audio.audioService.setAutoPlay(Audio146419.getPlaybackMode());
      Audio146419.getPlaybackMode();
      PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
      if (playlistAdapter != null) {
        playlistAdapter.setPlaylist(playlist);
      }
    }
    Audio146419.getPlaybackMode();
    // initialLoad limits the list adapter rebuild to the first connection.
    if (audio.initialLoad) {
      audio.updateListAdapter(audio.getListView());
      audio.initialLoad = false;
    }
    audio.updateIndicators();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname) {
    audio.serviceBound = false;
    return;
  }

  final Audio146419 audio;

  PlayerServiceConnection5(Audio146419 activity) {
    audio = activity;
  }
}
