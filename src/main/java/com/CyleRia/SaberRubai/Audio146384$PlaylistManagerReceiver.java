/*
 * Applies results from the playlist manager service to the owning Audio146384 screen. A loaded or
 * expanded playlist replaces the owner's playlist, takes the repeat and play-order values from
 * saved preferences, is handed to the audio service, and redraws the list and mode indicators.
 * When no playlist can be loaded, the receiver asks for an expansion. The end of an expansion, and
 * an ERROR_EXPANDING status, both hide the refresh progress spinner.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver to receive notifications from PlaylistManager
public class Audio146384$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The activity whose playlist, views and service reference are updated. It is registered and
     * unregistered together with the owner's onStart and onStop.
     */
    final Audio146384 owner;

    public Audio146384$PlaylistManagerReceiver(Audio146384 audio)
    {
        super();
        owner = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.CyleRia.SaberRubai.Audio146384.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // This is computed before owner.playlist is replaced, so it compares the service
            // against the old playlist. It is true when the service has no playlist, or is playing
            // this screen's playlist, and then the new playlist is pushed to it. If the service is
            // playing some other screen's playlist it is false, and that playback is left alone.
            boolean changePlayer = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().matches(owner.playlist));
            // The modes are read from preferences before the swap, so the user's last choices
            // override whatever the loaded playlist carries.
            RepeatMode repeatMode = owner.getRepeatMode();
            PlayOrder playOrder = owner.getPlaylistMode();
            // The manager publishes its result through this static slot. expandPlaylist and
            // savePlaylist write the same slot before they send their requests.
            Playlist newPlaylist = Audio146384_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null)
            {
                owner.playlist = newPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playOrder);

                // The service's current track position is carried into the new playlist before the
                // adapter is rebuilt, so the highlighted row follows the track that is playing.
                owner.syncServicePlaylist(owner.playlist);
                owner.updateListAdapter(owner.getListView());
                owner.updateModeIndicators();
                // The playlist is written back right away, together with the modes just applied.
                owner.savePlaylist();

                if (changePlayer)
                {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refresh();
                }

                owner.refreshSeekBar();

                // refreshSeekBar only sets the buttons, so a paused track would not blink without
                // this step.
                if (owner.audioService != null && owner.isPlayingPlaylist() && owner.audioService.getState() == PlaybackState.Paused)
                {
                    owner.startBlinking();
                }
            }
        } else if ("com.CyleRia.SaberRubai.Audio146384.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // The load gave no playlist, so one is rebuilt from the resource arrays.
            // expandPlaylist shows progress until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
            // arrives.
            owner.expandPlaylist();
        } else if ("com.CyleRia.SaberRubai.Audio146384.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // This matches the PLAYLIST_LOADED branch, except that nothing is saved here. The
            // expansion request already asks the manager to save after expanding.
            boolean changePlayer = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().matches(owner.playlist));
            RepeatMode repeatMode = owner.getRepeatMode();
            PlayOrder playOrder = owner.getPlaylistMode();
            Playlist newPlaylist = Audio146384_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null)
            {
                owner.playlist = newPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playOrder);

                owner.syncServicePlaylist(owner.playlist);
                owner.updateListAdapter(owner.getListView());
                owner.updateModeIndicators();

                if (changePlayer)
                {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refresh();
                }
            }

            // This runs even when no playlist came back, so the spinner started by expandPlaylist
            // always stops.
            owner.hideProgress();
        } else if (!"com.CyleRia.SaberRubai.Audio146384.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CyleRia.SaberRubai.Audio146384.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // The status is a PlaylistStatus constant name, and valueOf throws on an unknown name.
            // Only ERROR_EXPANDING needs a response, because it ends a progress display.
            // PLAYLIST_SAVED never reaches this branch.
            String statusText = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");

            if (statusText != null)
            {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);

                switch (playlistStatus)
                {
                  case ERROR_EXPANDING:
                        owner.hideProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
