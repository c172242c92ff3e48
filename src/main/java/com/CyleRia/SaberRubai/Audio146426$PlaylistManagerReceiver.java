/*
 * Receives the playlist manager's broadcasts and applies them to the activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's static playlist, reapply the stored repeat and shuffle
 * modes, sync it with the service and refresh the list and indicators. The loaded path also saves
 * the playlist, updates the seek bar and restarts the paused ticker, while the expanded path hides
 * the progress. PLAYLIST_NOT_LOADED asks the activity to expand instead, and an ERROR carrying
 * ERROR_EXPANDING hides the progress.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
        * Handle messages that indicate a playlist service broadcast.
        */
    public class Audio146426$PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio146426 activity;

        public  Audio146426$PlaylistManagerReceiver(Audio146426 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean canRefreshItem = true;
            String action = intent.getAction();
            if ("com.CyleRia.SaberRubai.Audio146426.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {  
                canRefreshItem = true;
                // canRefreshItem stays true unless the service already holds a playlist that does
                // not match the activity's current one. The test runs before the field is
                // replaced, so it compares against the previous playlist, and a false result skips
                // the extra handover to the service after syncPlaylist.
                if (activity.audioService != null) {
                    if (activity.audioService.getPlaylist() != null) {
                        canRefreshItem = activity.audioService.getPlaylist().matches(activity.playlist);
                    }                   
                } 
                // Modes are read before the playlist field changes, so any fallback inside
                // getRepeatMode or getShuffleMode uses the previous playlist.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getShuffleMode();
                // A null playlist from the manager leaves the activity and the service untouched.
                Playlist p = Audio146426_PlaylistManager.getPlaylist();
                if (p != null) {
                    activity.playlist = p;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.syncPlaylist(activity.playlist);
                    activity.updateListView(activity.getListView());
                    activity.updateIndicators();
                    // Only the loaded path saves the playlist at once; the expanded path relies on
                    // the manager's save-after-expanding request.
                    activity.savePlaylist();
                    if (canRefreshItem && activity.audioService != null) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    activity.updateSeekBar();
                    if (activity.audioService != null) {
                        // After a load, a service paused on this playlist gets the paused-state
                        // ticker started again.
                        if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                            activity.startBlinking();
                        }
                    }                       
                }
            } else if ("com.CyleRia.SaberRubai.Audio146426.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) { 
                // A playlist that could not be loaded is rebuilt by expanding the track resources,
                // which shows progress until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
                // arrives.
                activity.expandPlaylist();
            } else {
                if ("com.CyleRia.SaberRubai.Audio146426.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) { 
                    canRefreshItem = true;
                    if (activity.audioService != null) {
                        if (activity.audioService.getPlaylist() != null) {
                            canRefreshItem = activity.audioService.getPlaylist().matches(activity.playlist);
                        }                       
                    } 
                    RepeatMode repeatMode = activity.getRepeatMode();
                    PlayOrder playOrder = activity.getShuffleMode();
                    Playlist p = Audio146426_PlaylistManager.getPlaylist();
                    if (p != null) {
                        activity.playlist = p;
                        activity.playlist.setRepeatMode(repeatMode);
                        activity.playlist.setPlayOrder(playOrder);
                        activity.syncPlaylist(activity.playlist);
                        activity.updateListView(activity.getListView());
                        activity.updateIndicators();
                        if (canRefreshItem && activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.refresh();
                        }
                    }         
                    // Progress is hidden even when the manager returned no playlist.
                    activity.hideProgress();
                } else {                
                    if ("com.CyleRia.SaberRubai.Audio146426.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) { 

                    } else if ("com.CyleRia.SaberRubai.Audio146426.PlaylistManager.broadcast.ERROR".equals(action)) { 
                        String statusName = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
                        if (statusName != null) {
                            // The status extra must name a PlaylistStatus constant or valueOf
                            // throws; only ERROR_EXPANDING is acted on.
                            PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                            switch (status) { 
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
        }

    }
