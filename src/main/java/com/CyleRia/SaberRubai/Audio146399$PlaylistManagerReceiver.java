/*
 * Turns the playlist manager's broadcasts into playlist changes in the activity. A loaded or
 * expanded playlist replaces the activity's playlist, takes on the repeat mode and play order
 * saved in preferences, is handed to the audio service and redrawn in the list.
 * PLAYLIST_NOT_LOADED starts an expansion, so the usual sequence is loadPlaylistFile, then LOADED
 * or NOT_LOADED, then expandPlaylist, then EXPANDED. An expansion error only stops the refresh
 * spinner.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146399$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio146399 activity;

    public Audio146399$PlaylistManagerReceiver(Audio146399 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // if the service plays no other playlist, hand it the loaded one
            boolean sameAsCurrent = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // The modes are read, and sameAsCurrent is computed above, before activity.playlist is
            // replaced, because both must reflect the state before the swap.
            RepeatMode savedRepeatMode = activity.getRepeatMode();
            PlayOrder savedPlaylistMode = activity.getPlaylistMode();

            // The manager passes the new list through its static current playlist rather than
            // through the intent; null leaves everything as it was.
            Playlist newPlaylist = Audio146399_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                // The saved preferences override whatever repeat mode and play order the loaded
                // playlist carries.
                activity.playlist.setRepeatMode(savedRepeatMode);
                activity.playlist.setPlayOrder(savedPlaylistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.restoreListPosition(activity.getListView());
                activity.updateIndicators();

                // Only this branch saves; an expansion already asks the manager to save afterwards
                // through SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                // This hands the list to the service even where syncServicePlaylist returned
                // early, provided the service had no playlist or matched the old one.
                if (sameAsCurrent) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                if (activity.audioService != null) {
                    // A reload while this playlist is paused restarts the blinking of the time
                    // label.
                    if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                        activity.startBlinking();
                    }
                }
            }

        } else if ("com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // No usable saved file, so the playlist is rebuilt from the resource arrays through an
            // expansion.
            activity.expandPlaylist();

        } else if ("com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // if the service plays no other playlist, hand it the expanded one
            boolean sameAsCurrent = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode savedRepeatMode = activity.getRepeatMode();
            PlayOrder savedPlaylistMode = activity.getPlaylistMode();

            Playlist newPlaylist = Audio146399_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(savedRepeatMode);
                activity.playlist.setPlayOrder(savedPlaylistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.restoreListPosition(activity.getListView());
                activity.updateIndicators();
                if (sameAsCurrent) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden whether or not the manager returned a playlist.
            activity.hideRefreshProgress();

        } else if ("com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            // nothing to do

        } else if ("com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.ERROR".equals(action)) {

            String status = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException if the status extra is not the name of a
                // PlaylistStatus constant.
                PlaylistStatus ps = PlaylistStatus.valueOf(status);
                switch (ps) {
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
