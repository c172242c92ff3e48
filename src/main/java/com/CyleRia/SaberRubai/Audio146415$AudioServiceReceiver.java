/*
 * Receives playback broadcasts from the audio service and mirrors them in the activity's controls.
 * State changes toggle the play and pause buttons, reset the seek bar and time, and start or stop
 * the progress helper; position, now-playing text and error broadcasts update the seek bar, the
 * time or the title. It reads and writes the activity's package-private fields directly, so it
 * relies on delivery on the UI thread, which is where registerReceiver delivers when no handler is
 * given.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio146415$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor; the activity registers this receiver in onStart and unregisters
	 * it in onStop.
	 */
	final Audio146415 activity;

	public Audio146415$AudioServiceReceiver(Audio146415 audio146415) {
        activity = audio146415;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent.getAction();
		// Every broadcast is ignored unless the bound service's playlist matches the activity's,
		// so another playlist's playback never moves these controls.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(act)) {
				String stateName = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlaybackState constant;
				// Enum.valueOf throws on null or on any other name.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Preparing:
					//  Display the status text and the current and total times
					if (activity.audioService != null) {
        	    		String status = activity.audioService.getNowPlayingText();
                        activity.setTrackTitle(status);
					}
        			activity.updatePlayPauseButtons(true);
        			// Preparing, Playing and Stopped all stop the progress helper and show the
        			// current-time view, but only when that view has already been found; Paused is
        			// the only state that starts the helper.
        			ProgressUpdater controller = activity.progressHelper;
        			if (controller != null && activity.currentTimeView != null) {
        				controller.stop();
        				activity.currentTimeView.setVisibility(View.VISIBLE);
        			}
        			if (activity.seekBar != null) {
        				activity.seekBar.setProgress(0);
        			}
        			activity.setCurrentTime("0:00");
					break;
				case Playing: {
					//  Playing new or same stream
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					controller = activity.progressHelper;
					if (controller != null && activity.currentTimeView != null) {
						controller.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
					}
				case Paused:
					activity.updatePlayPauseButtons(false);
					controller = activity.progressHelper;
					if (controller != null) {
						controller.start();
					}
					break;
				case Stopped:
					// The seek bar is looked up again here because the activity drops its cached
					// reference in onStop.
					SeekBar seekBar = activity.seekBar;
					if (seekBar == null) {
						seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						activity.seekBar = seekBar;
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					controller = activity.progressHelper;
					if (controller != null && activity.currentTimeView != null) {
						controller.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked unless it already shows the no-track text, so that text
					// survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}
				// After any state change the list is redrawn so each row can reflect the new
				// playback state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(act)) {
				if (activity.seekBar != null) {
    				// The position defaults to 0 and is used both as seek bar progress and as the
    				// formatted current time.
    				final int position = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
    				activity.seekBar.setProgress(position);
    				activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(act)) {
				String nowPlayingText = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				// Non-empty text is shown as is, except when the service is stopped and the title
				// is not the no-track text, in which case the title is blanked; null or empty text
				// shows the no-track string.
				if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
					AudioService stickyService = activity.audioService;
					if (stickyService != null && stickyService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				} else {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlayingText);
		    } else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(act)) {
			} else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(act)) {
				// An error broadcast without a message leaves the title unchanged.
				String extraMessage = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
				if (extraMessage != null) {
					activity.setTrackTitle(extraMessage);
				}
			}
		}
	}
}
