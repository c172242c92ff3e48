/*
 * Turns audio service broadcasts into updates of the activity's play and pause buttons, seek bar,
 * time labels and track title, reading the state, position, now-playing text and error message
 * from the intent extras. All handling sits behind isPlayingPlaylist, so broadcasts about a list
 * other than the activity's are ignored. After every state change the playlist adapter is notified
 * so the rows redraw.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Receiver for audio service broadcasts. 
 *  
 * Updates the player controls of the activity while it is showing the
 * playlist the service plays.
 */
public class Audio146429$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio146429 activity;
	
	public Audio146429$AudioServiceReceiver(Audio146429 activity)
	{
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{     	
		String action = intent.getAction();

		// Broadcasts are dropped unless the service's list matches the activity's, so events from
		// another list cannot overwrite these controls.
		if (activity.isPlayingPlaylist())
		{
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = 
					intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
	        	int playerType = 
	        		intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE",
	        			0);

				// The STATE extra must be the exact name of a PlaybackState constant; valueOf
				// throws on a null or unknown name.
				switch (PlaybackState.valueOf(stateName))
				{
				case Preparing:
				{
					if (activity.audioService != null)
					{
						activity.setTrackTitle(
							activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);

					activity.stopTimeBlinking();

					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00");

					break;
				}
				case Stopped:
				{
					activity.resetSeekBar();

					activity.updatePlayPauseButtons(false);

					activity.stopTimeBlinking();

					// The title is blanked only when something other than the no-track text is
					// shown, so that message survives a stop.
					if (activity.statusText != null && 
						!activity.statusText.equals(
							activity.getString(
								R.string.no_track)))
						activity.setTrackTitle("");
					break;
				}
				case Playing:
				{
					activity.updateSeekBar();

					activity.updatePlayPauseButtons(true);

					activity.stopTimeBlinking();

					break;
				}
				case Paused:
					activity.updatePlayPauseButtons(false);

					activity.startTimeBlinking();
					break;
				default:
					break;
				}

				// Runs for every state, including the ones the switch ignores, so the list rows
				// are redrawn against the new state.
				BaseAdapter playlistAdapter =
					(BaseAdapter)activity.getListAdapter();
				if (playlistAdapter != null)
				{
					playlistAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					int position = 
						intent.getIntExtra(
							"com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);

					// Position defaults to 0 when the extra is missing; the same value drives both
					// the seek bar and the formatted current time.
					activity.seekBar.setProgress(position);

					activity.setCurrentTime(
						TimeFormatter.format(position));
				}
			}
			else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action))
			{
				String nowPlayingText = intent.getStringExtra(
					"com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");

				if (nowPlayingText != null && nowPlayingText.length()
					!= 0)
				{
					// A non-empty text that arrives while the service is stopped is blanked unless
					// the no-track message is showing; an empty or missing text becomes the
					// no-track message.
					if (activity.audioService != null
						&& activity.audioService.getState()
						== PlaybackState.Stopped)
					{
						if (activity.statusText != null
							&& !activity.statusText.equals(
								activity.getString(R.string.no_track)))
						{
							nowPlayingText = "";
						}
					}
				}
				else
					nowPlayingText = activity.getString(
						R.string.no_track);

				activity.setTrackTitle(nowPlayingText);                                                    			
			}                                                    		
			else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to update.
			}
			else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action))
			{                                                    			
				String msgText =
					intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");

				if (msgText != null)
					activity.setTrackTitle(msgText);                                                    			
			}
		}
	}
}
