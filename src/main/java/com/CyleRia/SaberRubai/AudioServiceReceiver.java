/*
 * Mirrors the playback service's broadcasts on Audio146423's controls: playback state, seek
 * position, now-playing text and error messages. Every broadcast is ignored unless the service is
 * playing the activity's own playlist, so another list's playback never changes this screen. It
 * works directly on the activity's package-private fields and setters.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {
	public AudioServiceReceiver(Audio146423 activity) {
		this.activity = activity;
	}

    final  Audio146423 activity;

	/**
	 * Missing or unknown state names become null, so the broadcast is dropped instead of throwing.
	 */
	private static PlaybackState parseState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
    
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();		
		if (activity.isPlayingPlaylist()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra(
						"com.CyleRia.SaberRubai.extra.PLAYER_TYPE",
						0);
				PlaybackState state = parseState(stateName);
				if (state == null) {
					return;
				}
				switch (state) {
				// Preparing shows the pause button and resets position and time before the track
				// starts.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.setPlaybackButtons(true);
					if (activity.progressUpdater != null
							&& activity.currentTimeView != null) {
						activity.progressUpdater.stop();
						activity.currentTimeView.setVisibility(0);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				// Stopped resets the position and shows play. The title is cleared unless it
				// already reads no_track.
				case Stopped:
					
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.setPlaybackButtons(false);
					if (activity.progressUpdater != null
							&& activity.currentTimeView != null) {
						activity.progressUpdater.stop();
						activity.currentTimeView.setVisibility(0);
					}
					if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				// Playing stops the progress updater and refreshes the seek bar, which schedules
				// progressRunnable.
				case Playing:
					activity.refreshSeekBar();
					activity.setPlaybackButtons(true);
					if (activity.progressUpdater != null
							&& activity.currentTimeView != null) {
						activity.progressUpdater.stop();
						activity.currentTimeView.setVisibility(0);
					}
					break;

				// Paused starts the progress updater built around BlinkRunnable8.
				case Paused:
					activity.setPlaybackButtons(false);
					if (activity.progressUpdater != null) {
						activity.progressUpdater.start();
					}
					break;

				default:
					break;
				}
				// Every recognized state redraws the list so rows can reflect the new playback
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					int pos = intent
							.getIntExtra(
									"com.CyleRia.SaberRubai.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlaying = intent
						.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				
				// Empty text becomes no_track. While stopped, any other text is blanked unless the
				// title already reads no_track.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity
							.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped) {
					if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlaying = "";
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// A track change needs no handling here.
			} else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
				String error = intent
						.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}

}
