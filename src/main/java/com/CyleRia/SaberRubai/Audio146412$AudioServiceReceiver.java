/*
 * Updates the Audio146412 screen from playback broadcasts, but only while the activity's playlist
 * matches the one the service holds. The action string picks a branch. State changes drive the
 * play/pause buttons, seek bar, blinking time and a list redraw. Position changes move the seek
 * bar and time text. Text and error broadcasts set the track title. It reads and writes the
 * activity's package-visible fields and views directly, so it depends on the activity's views
 * existing.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Receives audio playback broadcasts. */
public class Audio146412$AudioServiceReceiver extends BroadcastReceiver {
    final Audio146412 audio;
    
    public Audio146412$AudioServiceReceiver(Audio146412 audio) {
    	this.audio = audio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while the service plays some other playlist are dropped, so they
		// cannot change this screen's controls.
		if (audio.isPlayingPlaylist()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				
				String state = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");				
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				
				// valueOf throws IllegalArgumentException if the STATE extra names no
				// PlaybackState constant, and NullPointerException if the extra is missing.
				switch (PlaybackState.valueOf(state)) {
					case Preparing:
						if (audio.audioService != null) {
							audio.setTrackTitle(audio.audioService.getNowPlayingText());
						}

						audio.updatePlayPauseButtons(true);
						audio.stopTimeBlinking();

						if (audio.seekBar != null) {
							audio.seekBar.setProgress(0);
						}
						audio.setCurrentTimeText("0:00");
						break;
					case Stopped:
						audio.resetSeekBar();
						audio.updatePlayPauseButtons(false);
						audio.stopTimeBlinking();

						// The title is cleared only when it is not already the no-track text, so
						// that placeholder survives a stop.
						if (audio.statusText != null 
								&& !audio.statusText.equals(audio.getString(R.string.no_track))) {
							audio.setTrackTitle("");
						}
						break;
					case Playing:
						audio.refreshSeekBar();
						audio.updatePlayPauseButtons(true);
						audio.stopTimeBlinking();
						break;
					case Paused:
						audio.updatePlayPauseButtons(false);
						audio.startTimeBlinking();
						break;
					default:
						break;
				}
				// The rows are redrawn after every state broadcast, so the adapter rebuilds them
				// against the new playback state.
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            	if  (adapter != null) {
            		adapter.notifyDataSetChanged();
            	}
			}
			else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
				if (audio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(seekPosition);
					audio.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no-track string. Non-empty text is
				// blanked while the service is stopped, unless the title already shows the
				// no-track string.
				if (text == null || text.length() == 0) {
					text = audio.getString(R.string.no_track);
				}
				else {
					if (audio.audioService != null 
							&& audio.audioService.getState() == PlaybackState.Stopped 
							&& audio.statusText != null 
							&& !audio.statusText.equals(audio.getString(R.string.no_track))) {
						text = "";
					}
				}
				audio.setTrackTitle(text);
			}
			else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");   
				if (message != null) {
					audio.setTrackTitle(message);
				}
			}
		}
	}

}
