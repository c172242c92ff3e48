/*
 * Installs the playlist that the playlist manager publishes after it loads, expands, saves or
 * fails, whenever the manager broadcasts the result. Both the loaded and expanded paths reapply
 * the user's stored repeat and shuffle modes to the new list. They then sync it into the player
 * service and rebuild the list and indicators, and they hand it to the service when the service
 * had no playlist or one matching the old list. Only the load path also saves the playlist,
 * updates the seek bar and resumes the paused blink. A failed load falls back to expansion, and
 * expansion ends by hiding the refresh progress.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for messages sent by {@link Audio146419_PlaylistManager}.
 */
public class Audio146419$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist field and views are replaced and refreshed; fixed at
     * construction.
     */
    final Audio146419 activity;

    public Audio146419$PlaylistManagerReceiver(Audio146419 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Whether the service should be given the new playlist
            boolean isOurList = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));

            // Remember user's settings
            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder shuffle = activity.getShuffleMode();

            Playlist newPlaylist = Audio146419_PlaylistManager.getCurrentPlaylist();
            // When the manager has no current playlist, the activity keeps its old list and
            // nothing else changes.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(shuffle);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();
                activity.savePlaylist();

                // A service with no playlist, or one matching the old list, is handed the new list
                // and refreshed.
                if (isOurList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();

                // Blink the time if our playlist is paused
                if (activity.audioService != null && activity.isPlayingOurPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded is rebuilt by expansion, and that path reports
            // back here as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Whether the service should be given the new playlist
            boolean isOurList = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));

            // Remember user's settings
            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder shuffle = activity.getShuffleMode();

            Playlist newPlaylist = Audio146419_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(shuffle);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();

                if (isOurList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Progress is hidden even when no playlist was produced, ending the spinner that
            // expandPlaylist started.
            activity.hideRefreshProgress();
        } else if (!"com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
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
