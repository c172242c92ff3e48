/*
 * Applies the playlist manager's results to the Audio146402 activity. A loaded or expanded
 * playlist replaces the activity's playlist, takes the repeat and shuffle modes from preferences,
 * is pushed into the audio service and is shown in the list. A failed load starts an expansion
 * instead, and an expansion error only stops the refresh spinner. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146402$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio146402 activity;

    public Audio146402$PlaylistManagerReceiver(Audio146402 audio146402) {
        super();
        activity = audio146402;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.SaberRubai.Audio146402.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist field is replaced, so it tests the old playlist: true
            // when the service has no playlist or holds one matching the playlist the activity
            // showed until now.
            boolean syncService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // Modes come from preferences and override whatever the loaded file carried, so the
            // user's choice survives a reload.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist playlist = Audio146402_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateIndicators();
                // Only the loaded path saves here; the expand request already asks the manager to
                // save after expanding.
                activity.savePlaylist();
                if (syncService) {
                    // When the service was following this screen, it is given the new playlist
                    // again after syncServicePlaylist.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // updateSeekBar does not start the blink, so a paused service on this playlist
                // gets it restarted here.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startBlinking();
                }
            }
        } else if ("com.CyleRia.SaberRubai.Audio146402.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A file that could not be loaded falls back to building the playlist from the
            // resource arrays.
            activity.expandPlaylist();
        } else if ("com.CyleRia.SaberRubai.Audio146402.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean syncService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist expandedPlaylist = Audio146402_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateIndicators();
                if (syncService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when the manager has no playlist, so the spinner started by expandPlaylist
            // ends on this broadcast.
            activity.hideProgress();
        } else if ("com.CyleRia.SaberRubai.Audio146402.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.CyleRia.SaberRubai.Audio146402.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Only ERROR_EXPANDING has an effect; valueOf throws if the status is not a
                // PlaylistStatus name.
                switch (PlaylistStatus.valueOf(status)) {
                case ERROR_EXPANDING:
                    activity.hideProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
