/*
 * Mirrors playback broadcasts from the audio service on the Audio146401 screen, but only while the
 * activity's playlist matches the one the service holds. The broadcast action picks a branch.
 * State changes switch the play and pause buttons, the seek bar and the blinking of the elapsed
 * time. Position updates move the seek bar and time label, title changes rewrite the track title,
 * and errors show their message in the title's place. The receiver reads and writes the activity's
 * package-visible fields directly. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A receiver for broadcasts sent by AudioService.
 */
public class Audio146401$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and service reference every broadcast updates; fixed at construction.
	 */
	final Audio146401 activity;

	public Audio146401$AudioServiceReceiver(Audio146401 activity) {
		super();

		this.activity = activity;
	}

	@Override 
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts that arrive while the service holds another playlist are dropped, so this
		// screen's controls only follow playback of its own list.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlaybackState constant, and NullPointerException when the extra is absent, so
				// senders must include a valid state name.
				PlaybackState state = PlaybackState.valueOf(stateName);
				
				switch (state) {
				// A new track is being prepared: show the service's title, show the pause button,
				// stop blinking and reset the position display to zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlinking();
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setTimeCurrent("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    break;
				// Paused shows the play button and starts the blinking of the elapsed time through
				// the progress updater.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlinking();
					break;
				// Stopped resets the position and clears the title, unless the label currently
				// shows the no-track string, which is kept.
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlinking();
					
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
					break;
				default:
					break;
				}
				
				// Every state change redraws the list rows so they reflect the new playback state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra reads as 0, shown as the start of the track.
					int position = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter.format(position));
				}
			}
			else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				
				// An empty or missing title falls back to the no-track string. A real title is
				// blanked instead when the service is stopped and the label is not already showing
				// no-track, matching the Stopped case above.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null){
					if (activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							title = "";
						}
					}
				}
				
				activity.setTrackTitle(title);
			}
			else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to update
			}
			else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
				// An error broadcast without a message leaves the current title untouched.
				String message = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
									
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
