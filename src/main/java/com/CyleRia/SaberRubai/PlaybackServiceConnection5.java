package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    /**
     * Binds Audio146413 to the audio service and reconciles its playlist with the one the service
     * holds.
     */
    final class PlaybackServiceConnection5 implements ServiceConnection {
        final Audio146413 audio;

        PlaybackServiceConnection5(final Audio146413 audio) {
            this.audio = audio;
        }

        /**
         * Once called, indicates that we can use the service.
         */
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            AudioService audioService;
            Playlist service_playlist;

            // The binder must be a ServiceBinder wrapping an AudioService, or the casts throw
            // ClassCastException.
            audioService = (AudioService)((ServiceBinder)service).getService();
            audio.audioService = audioService;
            audio.serviceBound = true;
            
            audio.refreshState();

            audio.updatePlayPauseButtons(audio.audioService.isPlaying());
            // A service that is already paused at bind time starts the blinking.
            if (audio.audioService.getState() == PlaybackState.Paused)
                audio.startBlinking();

            // Get the playlist
            if ((audio.playlist != null) && (audioService != null)) {
                service_playlist = audioService.getPlaylist();

                // When the service playlist is missing or empty, ours is registered and the
                // service brought up to date with it.
                if ((service_playlist == null) || (service_playlist.size() == 0)) {
                    // Service has no playlist yet, register ours
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                    audio.audioService.setPlayOrder(audio.getShuffleMode());
                } else if (audio.playlist.matches(service_playlist)) {
                    // Same playlist - use the service's one
                    audio.playlist = service_playlist;
                    audio.audioService.refresh();
                    audio.audioService.setPlayOrder(audio.getShuffleMode());
                    audio.getShuffleMode();

                    // Refresh the adapter playlist
                    PlaylistAdapter adapter;
                    adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(service_playlist);
                }
                audio.getShuffleMode();

                // pendingRestore is handled only when both a playlist and a service are present.
                if (audio.pendingRestore) {
                    audio.updateListAdapter(audio.getListView());
                    audio.pendingRestore = false;
                }
            }

            audio.updateIndicators();
        }

        /**
         * Indicates that the service has disconnected.
         */
        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // Only the bound flag is cleared here; audioService keeps its last reference.
            audio.serviceBound = false;
        }
    }
