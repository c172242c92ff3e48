/*
 * Mirrors the audio service's broadcasts into the owning Audio146388 screen: playback state
 * changes, seek position, now-playing text and errors. Every action is ignored unless
 * isPlayingPlaylist reports that the service holds a playlist matching the activity's, so playback
 * of another playlist never touches these controls. The handler writes straight into the
 * activity's package-visible views and helpers. The activity creates and registers one instance in
 * onStart and unregisters it in onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio146388$AudioServiceReceiver extends BroadcastReceiver {
	final Audio146388 activity;

	/**
	 * Initialize a new instance of the <code>AudioServiceReceiver</code>
	 * and set the owning activity.
	 *
	 * @param activity The owning activity.
	 */
	public Audio146388$AudioServiceReceiver(Audio146388 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				int type = intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				// valueOf needs the extra to hold the exact name of a PlaybackState constant; a
				// missing extra or an unknown name makes it throw before the switch is reached.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				switch (playbackState) {
					case Stopped:
						// onStop clears seekBar, so it is looked up again before being reset to
						// zero.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						// The controller is stopped and then the current time view is made
						// visible, so the time stays shown afterwards; both steps are skipped when
						// either object is missing.
						if (activity.progressController != null) {
							if (activity.currentTimeView != null) {
								activity.progressController.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						// A title other than the no-track text is cleared, while the no-track text
						// itself stays.
						if (activity.statusText != null) {
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.progressController != null) {
							if (activity.currentTimeView != null) {
								activity.progressController.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressController != null) {
							// Paused is the only state that starts the progress controller; the
							// other handled states stop it.
							activity.progressController.start();
						}
						break;
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressController != null) {
							if (activity.currentTimeView != null) {
								activity.progressController.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					default:
						break;
				}
				// After any state change the list adapter is notified so its rows are redrawn.
				BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					final int position = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					final String timeText = TimeFormatter.format(position);
					activity.setCurrentTime(timeText);
				}
			}
			else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				// An empty or missing text falls back to the no-track string. Otherwise, while the
				// service is stopped, a non-empty text is blanked unless the stored title is
				// already the no-track string, as in the Stopped branch above.
				if ((title == null) || (title.length() == 0)) {
					title = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null) {
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								title = "";
							}
						}
					}
				}
				activity.setTrackTitle(title);
			}
			else if ((!"com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) && ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action))) {
				String errorMessage = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
