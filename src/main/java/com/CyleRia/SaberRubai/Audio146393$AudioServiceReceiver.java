/*
 * Updates the owning activity's title, seek bar, time label and play/pause buttons from the audio
 * service's playback broadcasts. It drops every broadcast unless the activity's playlist is the
 * one the service is playing. State changes reset or resume the progress display and then redraw
 * the list rows. Position changes move the seek bar, and now-playing-text and error broadcasts
 * rewrite the title.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio146393$AudioServiceReceiver extends BroadcastReceiver {
	final Audio146393 activity;

	public Audio146393$AudioServiceReceiver(Audio146393 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionName = intent.getAction();

		// isPlayingPlaylist is false when the service is unbound or holds another playlist, so the
		// early return discards even error broadcasts.
		if (!activity.isPlayingPlaylist()) {
			return;
		} else if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(actionName)) {
			String state = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
			intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			// Enum.valueOf throws NullPointerException when the STATE extra is missing and
			// IllegalArgumentException for a name that is not a PlaybackState constant.
			PlaybackState playbackState = PlaybackState.valueOf(state);

			switch (playbackState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);

					// The Paused branch starts the progress controller. Stopping it here and
					// forcing the time label visible keeps the label shown while a track runs.
					if (activity.progressController != null && activity.currentTimeView != null) {
						activity.progressController.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);

					if (activity.progressController != null && activity.currentTimeView != null) {
						activity.progressController.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					break;
				case Stopped:
					// The activity's onStop sets seekBar to null, so it is looked up again here so
					// that the reset to zero still reaches the view.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);

					if (activity.progressController != null && activity.currentTimeView != null) {
						activity.progressController.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}

					break;
				case Paused:
					activity.updatePlayPauseButtons(false);

					if (activity.progressController != null) {
						activity.progressController.start();
					}

					break;
				default:
					break;
			}

			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(actionName)) {
			if (activity.seekBar != null) {
				int seekPosition = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);

				activity.seekBar.setProgress(seekPosition);
				activity.setCurrentTime(TimeFormatter.format(seekPosition));
			}
		} else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(actionName)) {
			String statusText = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");

			// Missing or empty text shows the no-track placeholder. Otherwise, while the service
			// is stopped, a title that is not already the placeholder is blanked. For example,
			// "Song" arriving while stopped gives "", and arriving while playing gives "Song".
			if (statusText == null || statusText.length() == 0) {
				statusText = activity.getString(R.string.no_track);
			} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
				statusText = "";
			}
			activity.setTrackTitle(statusText);
		} else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(actionName)) {
			// Track changes need no handling here.
		} else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(actionName)) {
			String errorMessage = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
			
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
