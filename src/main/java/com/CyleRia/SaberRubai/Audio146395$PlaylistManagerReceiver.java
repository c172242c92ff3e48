/*
 * Handles the playlist manager's broadcasts for the activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist and replaces the activity's playlist. It then
 * receives the stored repeat and shuffle modes, is synced with the audio service and is shown in
 * the list. A missing saved playlist falls back to expanding one from resources, and an expansion
 * error only ends the refresh spinner. Only the load path also saves the playlist and refreshes
 * the seek bar and blink state.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146395$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio146395 activity;
    
    public Audio146395$PlaylistManagerReceiver(final Audio146395 activity) {
           this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // b is true when the bound service has no playlist or holds one matching the
            // activity's current playlist. It is computed before the playlist is replaced below,
            // so the check uses the list that was on screen.
            boolean b = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                    b = true;
                }
                else {
                    b = false;
                }
            }
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final PlayOrder shuffleMode = this.activity.getShuffleMode();
            // The result comes through the manager's static current playlist, not through intent
            // extras. A null result leaves the screen unchanged.
            final Playlist currentPlaylist = Audio146395_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(shuffleMode);
                Audio146395.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio146395.showList(this.activity, this.activity.getListView());
                Audio146395.updateIndicators(this.activity);
                this.activity.savePlaylist();
                // b can only be true when audioService was non-null above, so the service calls
                // here have a bound service.
                if (b) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.refreshSeekBar();
                // Restarts the blinking time display when the service is paused on this playlist,
                // matching the Paused handling in the audio receiver.
                if (this.activity.audioService != null && this.activity.isServicePlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Audio146395.startTimeBlink(this.activity);
                }
            }
        }
        else if ("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist: expandPlaylist rebuilds one from resource arrays, and its
            // result comes back as PLAYLIST_EXPANDED to this receiver.
            this.activity.expandPlaylist();
        }
        else if ("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same check as the load branch: true when the service's playlist is absent or matches
            // the playlist shown before the replacement.
            boolean b2 = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                    b2 = true;
                }
                else {
                    b2 = false;
                }
            }
            final RepeatMode repeatMode2 = this.activity.getRepeatMode();
            final PlayOrder shuffleMode2 = this.activity.getShuffleMode();
            final Playlist currentPlaylist2 = Audio146395_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist2 != null) {
                this.activity.playlist = currentPlaylist2;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setPlayOrder(shuffleMode2);
                Audio146395.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio146395.showList(this.activity, this.activity.getListView());
                Audio146395.updateIndicators(this.activity);
                if (b2) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager produced no playlist.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // PlaylistStatus.valueOf throws IllegalArgumentException for a status name that is
                // not one of its constants.
                final PlaylistStatus valueOf = PlaylistStatus.valueOf(stringExtra);
                switch (valueOf) {
                    // Only an expansion failure affects this screen, by ending the refresh spinner
                    // that expandPlaylist started.
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
