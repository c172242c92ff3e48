/*
 * Updates Audio146406's controls from AudioService broadcasts, but only while the service plays
 * this screen's playlist. A state change sets the buttons, blinking, progress and title, then
 * redraws the list. A position change moves the progress bar and time text. A now-playing change
 * sets the title, and an error shows its message.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Follows AudioService's broadcasts while it plays Audio146406's playlist.
 */
public class Audio146406$AudioServiceReceiver extends BroadcastReceiver {
	final Audio146406 activity;

	public Audio146406$AudioServiceReceiver(Audio146406 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlaybackState, so every
				// STATE_CHANGED must carry a valid name.
				switch (PlaybackState.valueOf(stateName)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.progressBar != null) {
						activity.progressBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// A stop blanks the title unless it already shows the no_track text, so that
					// placeholder stays.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.refreshPlaybackUi();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// The current time blinks only while paused.
					activity.startBlinking();
					break;
				default:
					break;
				}
				// Runs for every state, unknown ones included, so the list redraws after any state
				// change.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.progressBar != null) {
					int progress = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
					activity.progressBar.setProgress(progress);
					activity.setTimeText(TimeFormatter.format(progress));
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String track = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				// For example, text that arrives while the service is Stopped and the title isn't
				// no_track becomes empty. Null or empty text always becomes no_track.
				if (track != null && track.length() != 0) {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						track = "";
					}
				} else {
					track = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(track);
			} else if (!"com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
