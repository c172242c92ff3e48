/*
 * Reacts to playlist manager broadcasts for the activity. For a loaded or expanded playlist, it
 * takes the playlist from the manager's shared current-playlist slot, applies the stored repeat
 * and play-order settings, hands it to the playback service and shows it in the list. A not-loaded
 * result falls back to an expand request, and an expand error hides the refresh progress. Whether
 * to replace the service's own playlist is decided before the activity's playlist is swapped, so
 * that test compares against the old local playlist.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146421$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio146421 activity;

    public Audio146421$PlaylistManagerReceiver(Audio146421 audio146421) {
        this.activity = audio146421;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts true and is cleared by the service test in the load and expand branches.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // && binds tighter than ||. The service is left alone when it is missing, or when it
            // already holds a playlist that differs from the one shown here. A service with no
            // playlist, or a matching one, is updated.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            // Null when the manager produced nothing. In that case the activity keeps its current
            // playlist and UI.
            Playlist playlist = Audio146421_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                Audio146421.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio146421.refreshList(this.activity, this.activity.getListView());
                Audio146421.updateModeIndicators(this.activity);
                // Sends a SAVE request for the playlist just loaded and configured.
                this.activity.savePlaylist();
                // updateService stays true only when audioService is non-null, so this dereference
                // is covered by the test above.
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio146421.isStateTracingOn();
                this.activity.refreshPlaybackUi();
                Audio146421.isPositionTracingOn();
                // A paused service gets its time blink back, because refreshPlaybackUi only
                // schedules progress while playing.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Audio146421.startTimeBlink(this.activity);
                }
                Audio146421.isCacheTracingOn();
            }
        } else if ("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing stored could be loaded, so the playlist is built again from the bundled
            // resource arrays through an expand request.
            this.activity.expandPlaylist();
        } else if ("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The same service test as the load branch, made before the local playlist is
            // replaced.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist playlist = Audio146421_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                Audio146421.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio146421.refreshList(this.activity, this.activity.getListView());
                Audio146421.updateModeIndicators(this.activity);
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio146421.isCacheTracingOn();
            }
            // Runs whether or not a playlist came back, and ends the progress started by
            // expandPlaylist.
            this.activity.hideProgress();
        } else if (!"com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED matches no branch. For the error action, only ERROR_EXPANDING ends
            // the progress; a null status or any other status changes nothing. A status that is
            // not a PlaylistStatus name makes valueOf throw.
            String status = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
            if (status != null) {
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING: {
                        this.activity.hideProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
