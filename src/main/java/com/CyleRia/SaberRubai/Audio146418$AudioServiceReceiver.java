/*
 * Turns the playback service's broadcasts into updates of the owning activity's controls. It acts
 * only while the activity's playlist matches the one the service is playing, and broadcasts about
 * any other playlist are dropped. A state change sets the title, play and pause buttons, time
 * blinking and seek bar, then redraws the list. A position change moves the seek bar and the
 * elapsed time, and now-playing text and error messages become the track title.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146418$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio146418 activity;
	
	public Audio146418$AudioServiceReceiver(Audio146418 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				// valueOf needs the exact constant name: a missing STATE extra throws
				// NullPointerException and an unknown name throws IllegalArgumentException.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				switch (playbackState) {
				// Preparing starts the bar and the clock from zero and shows pause, because
				// updatePlayButtons is given true.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					activity.stopTimeBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayButtons(false);
					activity.stopTimeBlinking();
					// The title is blanked only when it is not already the no_track placeholder,
					// so that placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.refreshSeekBar();					
					activity.updatePlayButtons(true);
					activity.stopTimeBlinking();
					break;
				case Paused:
					activity.updatePlayButtons(false);					
					activity.startTimeBlinking();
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
					int position = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					// The position shares units with the bar's maximum, which refreshSeekBar sets
					// from the service duration.
					activity.setTimeCurrent(TimeFormatter.format(position));
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no_track placeholder.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					PlaybackState playbackState = activity.audioService.getState();
					if (playbackState == PlaybackState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							// Playback is stopped, so clear the last title.
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);					
				}
			}
		}
	}
}
