/*
 * Turns the playback service's broadcasts into updates of the owning Audio146417's controls. State
 * changes set the play/pause buttons, seek bar, time text and progress controller; position
 * broadcasts move the seek bar; text and error broadcasts set the track title. Every broadcast is
 * ignored unless isPlayingOurPlaylist says the service is playing the activity's own playlist. The
 * receiver writes straight into the activity's package-visible fields, and the activity registers
 * it in onStart and unregisters it in onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio146417$AudioServiceReceiver extends BroadcastReceiver {
	final Audio146417 activity;

	public Audio146417$AudioServiceReceiver(Audio146417 activity) {
		this.activity = activity;
	}

	/**
	 * Gives null for a missing extra or for a name that is no PlaybackState constant, so onReceive
	 * returns early instead of valueOf's IllegalArgumentException escaping.
	 */
	private static PlaybackState parseState(String state) {
		if (state == null) {
			return null;
		}

		try {
			return PlaybackState.valueOf(state);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about another playlist are dropped, so the controls never track a playlist
		// this activity does not own.
		if (activity.isPlayingOurPlaylist()) {
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				PlaybackState playbackState = parseState(state);

				if (playbackState == null) {
					return;
				}

				switch (playbackState) {
					// A new track is loading: the pause button shows, the progress controller
					// stops and the position resets to 0:00 before any POSITION_CHANGED arrives.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						activity.updatePlayPauseButtons(true);

						// Stopping the controller and forcing the current-time view visible undoes
						// what the Paused case starts.
						if (activity.progressController != null && activity.currentTimeView != null) {
							activity.progressController.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						activity.setCurrentTime("0:00");
						break;

					case Stopped:
						// onStop nulls the seek bar field, so it is looked up again before being
						// reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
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

						// The title is blanked only when it is not already the no_track text, so a
						// "no track" message stays on screen.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}

						break;

					case Playing:
						// refreshSeekBar rereads duration and position from the service and
						// schedules progressRunnable while playing.
						activity.refreshSeekBar();
						activity.updatePlayPauseButtons(true);

						if (activity.progressController != null && activity.currentTimeView != null) {
							activity.progressController.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						break;

					// Paused is the one state that starts the progress controller; Preparing,
					// Stopped and Playing all stop it.
					case Paused:
						activity.updatePlayPauseButtons(false);

						if (activity.progressController != null) {
							activity.progressController.start();
						}

						break;

					default:
						break;
				}

				// The list is redrawn after every parsed state so each row is rebuilt against the
				// new playback state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			else {
				if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// The position uses the same unit as the duration that refreshSeekBar sets
						// as the seek bar's max; a missing extra moves it to 0.
						int seekPosition = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						activity.setCurrentTime(TimeFormatter.format(seekPosition));
					}
				} else {
					if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
						String trackTitle = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");

						// A missing or empty text becomes the no_track string; a real text is
						// blanked while the service is stopped and the title is not already
						// no_track, matching the Stopped case.
						if (trackTitle==null || trackTitle.length() == 0) {
							trackTitle = activity.getString(R.string.no_track);

						} else if (activity.audioService != null
								&& activity.audioService.getState() == PlaybackState.Stopped
								&& activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							trackTitle = "";
						}

						activity.setTrackTitle(trackTitle);
					} else {
						// TRACK_CHANGED gets no handling here; only ERROR shows its message, and
						// only when the message extra is present.
						if (!"com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)
								&& "com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
							String errorText = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");

							if (errorText != null) {
								activity.setTrackTitle(errorText);
							}
						}
					}
				}
			}
		}
	}
}
