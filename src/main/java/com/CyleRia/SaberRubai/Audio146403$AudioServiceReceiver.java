/*
 * Turns playback broadcasts from the audio service into updates on the activity's controls, title,
 * seek bar and list. Every action is ignored unless isPlayingThisPlaylist() reports that the
 * service holds the activity's playlist. STATE_CHANGED drives the play/pause buttons, blinking and
 * seek bar. POSITION_CHANGED moves the bar, NOW_PLAYING_TEXT_CHANGED and ERROR set the title, and
 * TRACK_CHANGED leads to no update.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146403$AudioServiceReceiver
extends BroadcastReceiver
{
	/**
	 * The activity whose fields and methods this receiver updates, fixed at construction.
	 */
	final Audio146403 activity;
	
	public Audio146403$AudioServiceReceiver(Audio146403 activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// This gate drops every broadcast while the service is busy with another playlist, so that
		// list's events never reach these controls.
		if (activity.isPlayingThisPlaylist())
		{
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				int playerType = intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				
				if (state == null)
				{
					return;
				}
				PlaybackState playbackState;
				try
				{
					// valueOf throws IllegalArgumentException for a name matching no PlaybackState
					// constant, and such a broadcast is dropped without any UI change.
					playbackState = PlaybackState.valueOf(state);
				}
				catch (IllegalArgumentException e)
				{
					return;
				}
				switch (playbackState)
				{
					// Preparing shows the pause button and resets progress to 0:00, ahead of the
					// position broadcasts.
					case Preparing:
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						if (activity.statusText != null)
						{
							// A stopped track clears the title, unless the title already shows the
							// no_track text.
							if (!activity.statusText.equals(activity.getString(R.string.no_track)))
							{
								activity.setTrackTitle("");
							}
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

				// Rows are redrawn after every state change so the list can show the new state of
				// the current track.
				BaseAdapter listAdapter = (BaseAdapter)(activity.getListAdapter());
				if (listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// The position uses the same units that updateSeekBar gives the bar as its
					// max, and TimeFormatter turns it into the time label.
					int position = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String newPos = TimeFormatter.format(position);
					activity.setTimeCurrent(newPos);
				}
			}
			else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String title = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
				// Null or empty text shows no_track. Non-empty text while the service is Stopped
				// becomes "", unless the title currently reads no_track.
				if ((title == null) || (title.length() == 0))
				{
					title = activity.getString(R.string.no_track);
				}
				else
				{
					if (activity.audioService != null)
					{
						if (activity.audioService.getState() == PlaybackState.Stopped)
						{
							if (activity.statusText != null)
							{
								if (!activity.statusText.equals(activity.getString(R.string.no_track)))
								{
									title = "";
								}
							}
						}
					}
				}
				
				activity.setTrackTitle(title);
			}
			else if (!"com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CyleRia.SaberRubai.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
