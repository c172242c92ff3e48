/*
 * Turns the audio service's broadcasts into updates on the Audio146389 screen. State changes reset
 * or advance the seek bar, swap the play and pause buttons, and start or stop the blinking current
 * time. Position, now-playing text and error broadcasts update the seek bar, time and title. Every
 * broadcast is dropped unless the service is playing the activity's own playlist. The receiver
 * gets the activity through its constructor, as onStart does, and works directly on its
 * package-visible fields and helpers from the main thread.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio146389$AudioServiceReceiver extends BroadcastReceiver {
	final Audio146389 activity;

	public Audio146389$AudioServiceReceiver(Audio146389 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Drops every action, including errors and title changes, while the service is absent or
		// playing a different list, so another screen's playback never alters this one.
		if (!activity.isPlayingPlaylist()) {
			return;
		}
		if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
			final String stateStr = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
			intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			// valueOf throws IllegalArgumentException if the extra names no PlaybackState
			// constant, and NullPointerException if the extra is missing.
			final PlaybackState state = PlaybackState.valueOf(stateStr);
			switch (state) {
			case Stopped:
				// seekBar is nulled in onStop, so it is looked up again here before being reset to
				// the start.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTime("0:00");
				Audio146389.setPlayingButtons(activity, false);
				if (activity.progressIndicator != null && activity.currentTimeView != null) {
					activity.progressIndicator.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				// The title is cleared unless it already shows the no-track text, so that
				// placeholder stays on screen after stopping.
				if (activity.statusText != null && 
					!activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Preparing:
				// While preparing, the title is read from the service and the position is shown as
				// 0:00.
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				Audio146389.setPlayingButtons(activity, true);
				if (activity.progressIndicator != null && activity.currentTimeView != null) {
					activity.progressIndicator.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTime("0:00");
				break;
			case Playing:
				// updateSeekBar reads duration and position from the service and posts seekUpdater
				// again, so progress resumes moving.
				activity.updateSeekBar();
				Audio146389.setPlayingButtons(activity, true);
				if (activity.progressIndicator != null && activity.currentTimeView != null) {
					activity.progressIndicator.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				break;
			case Paused:
				Audio146389.setPlayingButtons(activity, false);
				// On pause the current time starts blinking; the other states stop it and leave
				// the time visible.
				if (activity.progressIndicator != null) {
					activity.progressIndicator.start();
				}
				break;
			default:
				break;
			}
			// Rows are redrawn after any state change so they are rebuilt from the playlist's new
			// state.
			final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
			// Position updates are skipped until a seek bar has been found, because this branch
			// does not look it up; the same value drives the bar and the time text.
			if (activity.seekBar != null) {
				final int seekPosition = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				activity.setCurrentTime(TimeFormatter.format(seekPosition));
			}
		} else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String title = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
			// A missing or empty text becomes the no-track placeholder.
			if (title == null || title.length() == 0) {
				title = activity.getString(R.string.no_track);
			} else {
				if (activity.audioService != null) {
					final PlaybackState state = activity.audioService.getState();
					// A non-empty text is still blanked while the service is stopped and the title
					// is not the placeholder, matching the Stopped branch above.
					if (state == PlaybackState.Stopped && activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
						title = "";
					}
				}
			}
			activity.setTrackTitle(title);
		} else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
			// An error message replaces the title; a broadcast without a message leaves the title
			// unchanged.
			final String errorMsg = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
			if (errorMsg != null) {
				activity.setTrackTitle(errorMsg);
			}
		}
	}
}
