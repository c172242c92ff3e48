/*
 * Installs the playlist that Audio146382_PlaylistManager produces, reacting to its LOADED,
 * NOT_LOADED, EXPANDED and ERROR broadcasts. The manager passes the playlist through its static
 * getPlaylist, not through the intent. A failed load falls back to expandPlaylist, whose result
 * returns here as PLAYLIST_EXPANDED. Both success paths reapply the stored repeat and shuffle
 * modes, hand the playlist to the audio service and refresh the list and indicators.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146382$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146382 activity;

	public Audio146382$PlaylistManagerReceiver(Audio146382 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.Audio146382.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before mPlaylist is replaced: true when the service has no playlist or is
			// playing the old activity playlist, which means it should switch to the new one.
			boolean isPlaying = (activity.mAudioService != null
					&& (activity.mAudioService.getPlaylist() == null
					|| activity.mAudioService.getPlaylist().matches(activity.mPlaylist)));
			// Modes are read from preferences, not from the incoming playlist, so the user's
			// settings override whatever was stored with it.
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist playlist = Audio146382_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.mPlaylist = playlist;
				activity.mPlaylist.setRepeatMode(repeat);
				activity.mPlaylist.setPlayOrder(playOrder);
				activity.adoptPlaylist(activity.mPlaylist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();
				// Only the LOADED path writes the playlist back; the expand request already asked
				// the manager to save after expanding.
				activity.savePlaylist();
				if (isPlaying) {
					activity.mAudioService.setPlaylist(activity.mPlaylist);
					activity.mAudioService.refresh();
				}
				activity.updateSeekBar();
				// Restore the blinking clock if the service is paused on this playlist when the
				// list is reloaded.
				if (activity.mAudioService != null && activity.isPlayingPlaylist()
						&& activity.mAudioService.getState() == PlaybackState.Paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.CyleRia.SaberRubai.Audio146382.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.CyleRia.SaberRubai.Audio146382.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaying = (activity.mAudioService != null
					&& (activity.mAudioService.getPlaylist() == null
					|| activity.mAudioService.getPlaylist().matches(activity.mPlaylist)));
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist newPlaylist = Audio146382_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				activity.mPlaylist = newPlaylist;
				activity.mPlaylist.setRepeatMode(repeat);
				activity.mPlaylist.setPlayOrder(playOrder);
				activity.adoptPlaylist(activity.mPlaylist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();
				if (isPlaying) {
					activity.mAudioService.setPlaylist(activity.mPlaylist);
					activity.mAudioService.refresh();
				}
			}
			// Runs even when the manager produced no playlist, so the refresh spinner never stays
			// up after an expand.
			activity.hideProgress();
		} else if (!"com.CyleRia.SaberRubai.Audio146382.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.SaberRubai.Audio146382.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING has
				// an effect, which is to stop the progress indicator started by expandPlaylist.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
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
