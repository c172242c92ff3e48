/*
 * Relays AudioService broadcasts to the activity's player controls, and acts only while the
 * service is playing the activity's own playlist. STATE_CHANGED sets the play and pause buttons,
 * the seek bar and the blinking current-time display. POSITION_CHANGED moves the seek bar and the
 * time label. NOW_PLAYING_TEXT_CHANGED and ERROR set the title line.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146391$AudioServiceReceiver
	extends BroadcastReceiver
{

	final Audio146391 audio;

	public Audio146391$AudioServiceReceiver(Audio146391 audio)
	{
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// A broadcast is ignored when the service holds a different playlist or none, so another
		// list's events do not change this screen.
		if (audio.isPlayingPlaylist()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlaybackState name.
				switch (PlaybackState.valueOf(stateString)) {
				case Preparing:
					if (audio.audioService != null) {
						audio.setTrackTitle(audio.audioService.getNowPlayingText());
					}
					Audio146391.showPlayingButtons(audio, true);
					Audio146391.stopBlinking(audio);
					if (audio.seekBar != null) {
						audio.seekBar.setProgress(0);
					}
					audio.setCurrentTime("0:00");
					break;
				case Stopped:
					Audio146391.resetSeekBar(audio);
					Audio146391.showPlayingButtons(audio, false);
					Audio146391.stopBlinking(audio);
					// On stop the title is cleared, unless it already shows the no_track
					// placeholder.
					if (audio.statusText != null
							&& !audio.statusText.equals(audio.getString(R.string.no_track))) {
						audio.setTrackTitle("");
					}
					break;
				case Playing:
					Audio146391.logsPlayerUpdates();
					audio.updatePlayerUi();
					Audio146391.showPlayingButtons(audio, true);
					Audio146391.stopBlinking(audio);
					break;
				case Paused:
					Audio146391.showPlayingButtons(audio, false);
					Audio146391.startBlinking(audio);
					break;
				default:
					break;
				}
				// The adapter is told to redraw after every state change, including the states the
				// switch ignores.
				BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
				if (audio.seekBar != null) {
					int position = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(Audio146391.formatTime(position));
				} else {
					Audio146391.logsPositionChanges();
				}
			} else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio146391.logsNowPlayingText();
				String title = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				// A non-empty title is blanked while the service is stopped and the title is not
				// the placeholder. An empty or missing title becomes the no_track string.
				if (title != null && title.length() != 0) {
					if (audio.audioService != null
							&& audio.audioService.getState() == PlaybackState.Stopped
							&& audio.statusText != null
							&& !audio.statusText.equals(audio.getString(R.string.no_track))) {
						title = "";
					}
				} else {
					title = audio.getString(R.string.no_track);
				}
				audio.setTrackTitle(title);
			} else if (!"com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
				if (message != null) {
					audio.setTrackTitle(message);
				}
			}
		}
	}
}
