/*
 * Turns the audio service's broadcasts into UI updates on the activity: playback state, seek
 * position, now-playing text and error messages. Every broadcast is dropped unless the activity's
 * playlist is the one the service is playing. The receiver writes straight into the activity's
 * package-visible fields (seekBar, statusText) and calls its helpers, so it relies on the activity
 * keeping those members. A STATE_CHANGED broadcast also refreshes the list adapter so rows can
 * redraw their playing marks.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146382$AudioServiceReceiver extends BroadcastReceiver {
	final Audio146382 activity;

	public Audio146382$AudioServiceReceiver(Audio146382 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlaybackState constant; valueOf
				// throws on null or any other text.
				switch (PlaybackState.valueOf(stateName)) {
				// A new track is starting: show its title, show the pause button and restart the
				// clock at zero before any position broadcast arrives.
				case Preparing:
					if (activity.mAudioService != null) {
						activity.setTrackTitle(activity.mAudioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// Clear the track title when playback of the playlist is done.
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
				// Paused is the only state that starts the blinking time label; every other
				// handled state stops it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int progress = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(progress);
					activity.setCurrentTime(TimeFormatter.format(progress));
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String track = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				// A non-empty title is blanked when the service has stopped and the label is not
				// already the no-track text, so a stopped playlist does not show a stale title.
				if (track != null && track.length() != 0) {
					if (activity.mAudioService != null && activity.mAudioService.getState() == PlaybackState.Stopped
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
