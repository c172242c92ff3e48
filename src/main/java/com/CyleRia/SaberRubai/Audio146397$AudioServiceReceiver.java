/*
 * Each broadcast is ignored unless the activity's playlist matches the service's. STATE_CHANGED
 * sets the buttons, seek bar, blinking and title for the new PlaybackState and then redraws the
 * list. POSITION_CHANGED moves the seek bar and the current time. NOW_PLAYING_TEXT_CHANGED sets
 * the title. ERROR shows its message as the title.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Follows AudioService's broadcasts (state, position, now-playing text, errors) while the
 * service plays this screen's playlist.
 */
public class Audio146397$AudioServiceReceiver extends BroadcastReceiver {
	final Audio146397 activity;

	public Audio146397$AudioServiceReceiver(Audio146397 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				// PlaybackState.valueOf throws if the state extra is missing or names no constant,
				// so the sender must always include a valid state name.
				switch (PlaybackState.valueOf(stateName)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					// The seek bar can be null after onStop drops it, hence the check before
					// zeroing it.
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// On stop the title is blanked unless it already reads the no-track text,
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
					activity.startBlinking();
					break;
				default:
					break;
				}
				// The adapter is told to redraw after every state change, whatever the state was.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int progress = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(progress);
					activity.setTimeCurrent(Audio146397.formatTime(progress));
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String track = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				// A non-empty text is replaced by an empty one while the service is stopped and
				// the title isn't the no-track text, which keeps a stopped screen blank. A missing
				// or empty text shows the no-track string instead.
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
