/*
 * Reacts to playlist manager broadcasts for the list activity. A loaded or expanded playlist is
 * copied into the activity, given the user's saved repeat mode and play order, and pushed to the
 * audio service. A failed load falls back to expanding the playlist from resources. An expand or
 * expand error clears the action-bar spinner that expandPlaylist started. The handlers read and
 * write the activity's playlist and audioService fields directly. They rely on onReceive running
 * on the main thread, as it does for a receiver registered without a handler.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the {@link Audio146427_PlaylistManager} service broadcasts. The activity registers it when
 * it starts and unregisters it when it stops.
 *
 * @see Audio146427
 * @see Audio146427_PlaylistManager
 */
public class Audio146427$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The {@link Audio146427} activity for which this broadcast receiver is listening.
     */
    final Audio146427 activity;

    /**
     * Constructs a new receiver to listen for broadcasts on behalf of the {@link Audio146427} activity
     * {@code activity}.
     * @param activity the activity for which this broadcast receiver will listen.
     */
    public Audio146427$PlaylistManagerReceiver(Audio146427 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced. It is true when the service holds no
            // playlist or one matching the old list, so the service is repointed only if it was
            // not busy with another list. A null service gives false, which also guards the
            // dereference further down.
            boolean playlistsSynced = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // Read from preferences before the manager's playlist is assigned, so the user's last
            // choice overrides whatever mode was stored with the loaded playlist.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            // The manager hands the playlist over through a static. Null means nothing was
            // produced, and the broadcast is then ignored.
            Playlist playlist = Audio146427_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateIndicators();
                // Writes the re-moded playlist back to the playlist file through the manager.
                activity.savePlaylist();
                if (playlistsSynced) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();

                // Restores the blinking elapsed time when the service was left paused on this same
                // playlist.
                if (activity.audioService != null && activity.isServicePlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startBlinking();
                }
            }
        } else if ("com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, so it is rebuilt from the track resources. That
            // ends in a PLAYLIST_EXPANDED broadcast or an ERROR broadcast.
            activity.expandPlaylist();
        } else if ("com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playlistsSynced = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || (activity.audioService.getPlaylist().matches(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist playlist = Audio146427_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateIndicators();
                if (playlistsSynced) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs whether or not a playlist arrived, so the spinner from expandPlaylist never
            // stays up.
            activity.hideProgressIndicator();
        } else if ("com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusValue = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
            if (statusValue != null) {
                // Enum valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus.
                PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                switch (status) {
                // Only an expansion failure needs UI cleanup here; other failures leave the screen
                // unchanged.
                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;
                default:
                    break;
                }
            }
        }
    } // end onReceive(Context, Intent)
} // end Audio146427$PlaylistManagerReceiver
