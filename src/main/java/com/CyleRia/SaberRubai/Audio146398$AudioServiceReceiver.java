/*
 * Turns broadcasts from the audio service into updates of the activity's play and pause buttons,
 * seek bar, current time and track title. Every broadcast is dropped unless the activity's
 * playlist matches the service's playlist, so a service busy with another playlist never changes
 * this screen. A state change picks the visible button and starts or stops the paused-time pulse.
 * A position change moves the seek bar and the time text, a now-playing change sets the title, and
 * an error shows its message in the title.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcasts from the audio service to update the music controls
 * and show error messages.
 */
public class Audio146398$AudioServiceReceiver extends BroadcastReceiver {
	/***
	 * Clients of this receiver.
	 */
	final Audio146398 activity;

	/***
	 * Creates the receiver.
	 */
	public Audio146398$AudioServiceReceiver(Audio146398 s) {
		activity = s;
	} // AudioServiceReceiver

	/***
	 * Handles messages from audio service.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// isPlayingThisPlaylist is false while the service is unbound or the activity has no
		// playlist, so broadcasts that arrive before binding completes are ignored.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException when the STATE extra is missing and
				// IllegalArgumentException for a name that is not a PlaybackState constant.
				switch (PlaybackState.valueOf(stateName)) {
				case Preparing: {
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopProgressPulse();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				}
				case Stopped: {
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopProgressPulse();
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// show empty text if the user has not selected another track
						activity.setTrackTitle("");
					}
					break;
				}
				case Playing: {
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopProgressPulse();
					break;
				}
				case Paused: {
					activity.updatePlayPauseButtons(false);
					activity.startProgressPulse();
					break;
				}
				default: {
					break;
				}
				}
				// The rows are redrawn after every state change, so each row is rebuilt against
				// the service's new state.
				final BaseAdapter tAdapter = (BaseAdapter) activity.getListAdapter();
				if (tAdapter != null) {
					tAdapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position is in the same units the seek bar's maximum was set to from
					// getDuration, and TimeFormatter turns it into the matching time text.
					int position = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String currentTime = TimeFormatter.format(position);
					activity.setCurrentTime(currentTime);
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				// A missing or empty title falls back to the no_track string. A non-empty title is
				// blanked instead while the service is stopped and the shown status is something
				// other than no_track.
				if (title != null && title.length() != 0) {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// show empty text if the user has not selected another track
						title = "";
					}
				}
				else
				{
					title = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(title);
			}
			else if (!"com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	} // onReceive
} // AudioServiceReceiver
