/*
 * Turns playback broadcasts from the audio service into updates of the activity's controls: seek
 * bar, elapsed time, play and pause buttons, the blinking time view, track title and list rows.
 * Every broadcast is ignored unless the service is playing the activity's own playlist, so another
 * playlist's events never touch this screen. The receiver reads and writes activity fields
 * directly, including seekBar, timeCurrentView, progressController, statusText and audioService,
 * and calls the activity's own update helpers.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Registered in the activity's onStart for the state, position, now-playing text, track and error
 * broadcasts, and unregistered in onStop.
 */
public class Audio146396$AudioServiceReceiver extends BroadcastReceiver {
	final Audio146396 activity;

	public Audio146396$AudioServiceReceiver(Audio146396 audio146396) {
		activity = audio146396;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// This is computed once, before the action is examined, and gates every branch below,
		// including the error branch.
		final boolean currentPlaylist = (activity.isPlayingCurrentPlaylist());

		if(currentPlaylist) {
			if("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				String audioState;
				audioState = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);

				// Enum valueOf throws if the STATE extra is missing or is not the exact name of a
				// PlaybackState constant, so the sender must put the enum name.
				PlaybackState state = PlaybackState.valueOf(audioState);

				switch(state) {
					// Playing refreshes the seek bar from the service, then shows the pause button
					// and stops the blink so the elapsed time stays visible.
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						// The time stops blinking and shows only when the time view has already
						// been found.
						if((activity.progressController != null) && (activity.timeCurrentView != null)) {
							activity.progressController.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;

					// Paused starts the blink of the elapsed time; the time view itself is not
					// forced visible here because the blinking task toggles it.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if(activity.progressController != null) {
							activity.progressController.start();
						}
						break;

					// Stopped resets the seek bar and time to zero. The seek bar is looked up
					// again if onStop had cleared it, since updateSeekBar is not called on this
					// path.
					case Stopped:
						if(activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}

						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						activity.setTimeCurrent("0:00");
						activity.updatePlayPauseButtons(false);
						if((activity.progressController != null) && (activity.timeCurrentView != null)) {
							activity.progressController.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						// The title is cleared only when it is not already the no_track text, so
						// an explicit "no track" message stays on screen after a stop.
						if((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;

					// Preparing shows the service's now-playing text and the pause button, and
					// resets progress to zero before the new track reports a position.
					case Preparing:
						if(activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if((activity.progressController != null) && (activity.timeCurrentView != null)) {
							activity.progressController.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						activity.setTimeCurrent("0:00");
						break;

					default:
						break;
				}

				// Refresh the list so the rows reflect the new state
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				// notifyDataSetChanged makes each row redraw with the playlist's new state, such
				// as which row shows as current.
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
				if(activity.seekBar != null) {
					// The position is used both as seek bar progress and as formatted elapsed
					// time, so it must be in the same unit as the duration passed to setMax.
					int position = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter.format(position));
				}
			}
			else if("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String string;

				string = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				// An empty or missing text falls back to the no_track string. When the service is
				// stopped and the title is not already no_track, the title is blanked instead,
				// which matches the Stopped state handling above.
				if((string == null) || (string.length() == 0)) {
					string = activity.getString(R.string.no_track);
				}
				else if((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) &&
						(activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					string = "";
				}
				activity.setTrackTitle(string);
			}
			else if("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
				// A null message leaves the current title unchanged.
				String message = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");

				if(message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
