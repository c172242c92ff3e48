/*
 * Turns audio service broadcasts into updates of the player controls of the Audio146405 passed to
 * its constructor, and acts only while the service is playing that activity's playlist. A state
 * change sets the play and pause buttons, the blinking and the seek bar according to
 * PlaybackState, then redraws the list. A position change moves the seek bar and the time text,
 * and now-playing text and error messages become the track title. The activity creates and
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * This receives broadcasts from the audio service and refreshes the player controls.
 */
public class Audio146405$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views, playlist and service reference this receiver reads and updates; its
	 * package-private fields are accessed directly.
	 */
	final Audio146405 activity;

	public Audio146405$AudioServiceReceiver(Audio146405 p_Activity) {
		super();
		activity = p_Activity;
	}

	/**
	 * This refreshes the controls when the service state changes.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are dropped whenever the service plays another playlist or either side is
		// null, so another list's playback can't overwrite these controls.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateString = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				// valueOf throws on a missing or unknown state, so the service must send a
				// PlaybackState constant name.
				switch (PlaybackState.valueOf(playerStateString)) {
					// Preparing means a new track is loading: the title comes from the service,
					// the pause button shows, and position and time restart at 0:00.
					case Preparing:
						// Show the new currently playing track's name.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						Audio146405.showPlayPauseButtons(activity, true);
						Audio146405.stopBlinking(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					// The title is cleared on stop unless the remembered status text is already
					// the no_track message, so that message stays on screen.
					case Stopped:
						Audio146405.resetSeekBar(activity);
						Audio146405.showPlayPauseButtons(activity, false);
						Audio146405.stopBlinking(activity);
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					// refreshPlaybackUi re-reads duration and position from the service and posts
					// the position updater while it plays.
					case Playing:
						Audio146405.playingStateFlag();
						activity.refreshPlaybackUi();
						Audio146405.showPlayPauseButtons(activity, true);
						Audio146405.stopBlinking(activity);
						break;
					// The play button returns and the current time blinks until a Preparing,
					// Stopped or Playing broadcast calls stopBlinking.
					case Paused:
						Audio146405.showPlayPauseButtons(activity, false);
						Audio146405.startBlinking(activity);
						break;
					default:
						break;
				}
				// Always update the list whenever this activity receives the broadcast of a state change.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is null after onStop clears it and before refreshPlaybackUi looks it up
				// again; position broadcasts in that gap change nothing.
				if (activity.seekBar != null) {
					int current = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(current);
					activity.setCurrentTime(Audio146405.formatTime(current));
				} else {
					Audio146405.positionFlag();
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio146405.nowPlayingFlag();
				String nowPlayingText = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no_track string. Non-empty text is blanked
				// while the service is Stopped and the title isn't no_track, which matches what
				// the Stopped case shows.
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				} else {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title unchanged.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
