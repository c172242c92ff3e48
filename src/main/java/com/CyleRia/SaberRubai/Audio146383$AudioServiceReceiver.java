/*
 * Updates the activity's playback controls, title line and seek bar from the audio service's
 * broadcasts. Each broadcast is dropped unless the activity's playlist matches the one the service
 * holds, so playback started from another list never changes this screen. State changes decide
 * whether play or pause is visible, whether the elapsed time blinks, and they redraw the list
 * rows. Position broadcasts move the seek bar. Text and error broadcasts replace the title line.
 * The receiver only reads and writes fields of the activity passed to its constructor.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146383$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields this receiver updates; set once in the constructor.
	 */
	final Audio146383 activity;

	public Audio146383$AudioServiceReceiver(Audio146383 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// isPlayingHere is checked once for all actions, so a receiver registered while another
		// playlist is playing does nothing at all.
		if (activity.isPlayingHere()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				String strState = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or is not a PlaybackState name, so
				// the service has to send one of the enum names.
				PlaybackState state = PlaybackState.valueOf(strState);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					// Preparing counts as active, so the pause button appears before any audio is
					// heard, and the elapsed time restarts at zero.
					activity.updatePlayPauseButtons(true);

					activity.stopBlinking();

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);

					activity.stopBlinking();

					// On Stopped the title is blanked unless it already shows the no-track text,
					// which is left in place.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();

					activity.updatePlayPauseButtons(true);

					activity.stopBlinking();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);

					// Only Paused starts blinking; every other handled state stops it, so the
					// elapsed time blinks only while paused.
					activity.startBlinking();
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change so that per-row play indicators follow
				// the service.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = intent
							.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string. A real text is
				// blanked while the service is stopped, unless the title already reads no-track.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}

				activity.setTrackTitle(text);
			} else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update when the track changes
			} else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
