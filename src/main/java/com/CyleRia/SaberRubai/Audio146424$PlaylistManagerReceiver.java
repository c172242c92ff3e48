package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the activity when the playlist manager has loaded, expanded or
 * failed to expand the playlist.
 */
public class Audio146424$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio146424 activity;

    public Audio146424$PlaylistManagerReceiver(Audio146424 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.SaberRubai.Audio146424.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // True if the service holds no playlist or the activity's current one
            boolean samePlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));

            // The check above and these modes are read before the playlist is replaced, since
            // getRepeatMode and getPlayOrder can fall back to the old playlist.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlayOrder();

            // Take the manager's new playlist
            Playlist newPlaylist = Audio146424_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                // The stored modes override those carried by the loaded playlist.
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);

                // Carry the service's position and state over
                Audio146424.transferPlaylist(this.activity, this.activity.playlist);
                // Redrawn after transferPlaylist, so the list shows the current index carried over
                // from the service.
                Audio146424.refreshList(this.activity, this.activity.getListView());

                // Make play order and repeat mode visible
                Audio146424.updateIndicators(this.activity);

                // Save playlist
                this.activity.savePlaylist();

                // Put the playlist into the service
                if (samePlaylist && (newPlaylist != null)) {
                    // Only when the service held no playlist or the activity's old one.
                    // transferPlaylist may already have handed it over.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                Audio146424.isSeekBarEnabled();
                this.activity.refreshSeekBar();
                Audio146424.isLoggingEnabled();

                // A paused service holding this playlist gets the progress updater, as a Paused
                // broadcast would start it.
                if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist())
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Audio146424.startProgressUpdater(this.activity);
                }
                Audio146424.isCacheRefreshEnabled();
            }
        } else if ("com.CyleRia.SaberRubai.Audio146424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expand the playlist from resources instead
            this.activity.expandPlaylist();
        } else if ("com.CyleRia.SaberRubai.Audio146424.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // True if the service holds no playlist or the activity's current one
            boolean samePlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlayOrder();

            // Take the manager's new playlist
            Playlist newPlaylist = Audio146424_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);

                // Carry the service's position and state over
                Audio146424.transferPlaylist(this.activity, this.activity.playlist);
                Audio146424.refreshList(this.activity, this.activity.getListView());
                Audio146424.updateIndicators(this.activity);

                // Put the playlist into the service
                if (samePlaylist && (newPlaylist != null)) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio146424.isCacheRefreshEnabled();
            }

            // Hidden even when the manager returned no playlist. Unlike a load, nothing is saved
            // here, because expandPlaylist asks the manager to save after expanding.
            this.activity.hideExpanding();
        } else if ("com.CyleRia.SaberRubai.Audio146424.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        // Do nothing
        } else if ("com.CyleRia.SaberRubai.Audio146424.PlaylistManager.broadcast.ERROR".equals(action)) {
            // valueOf throws on an unknown status name. Only ERROR_EXPANDING hides the indicator,
            // and other errors change nothing.
            String value = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
            if (value != null) {
                // An error occurred
                PlaylistStatus status = PlaylistStatus.valueOf(value);
                switch (status) {
                case ERROR_EXPANDING:
                    this.activity.hideExpanding();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
