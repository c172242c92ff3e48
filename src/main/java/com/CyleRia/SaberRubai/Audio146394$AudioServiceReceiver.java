/*
 * Turns player-service broadcasts into screen updates on the activity passed to its constructor.
 * Every action is ignored unless the activity's list is the playlist the service is playing. State
 * changes switch the play and pause buttons, reset or resume the seek bar and time label, and then
 * redraw the list rows. Position changes move the seek bar and time text. Now-playing text and
 * error broadcasts rewrite the track title through setTrackTitle, which also records it in
 * statusText.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio146394$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio146394 audio;

	public Audio146394$AudioServiceReceiver(Audio146394 audio)
	{
		this.audio = audio;
	}
    	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// isPlayingPlaylist needs both a bound service and a playlist that matches the service's,
		// so broadcasts about another list's playback leave this screen unchanged.
		if (audio.isPlayingPlaylist())
		{
			if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
				intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws IllegalArgumentException for a name PlaybackState lacks and
				// NullPointerException when the STATE extra is missing.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				switch (playbackState)
				{
					case Preparing:
					{
						// Preparing: show the new title, show the pause button, stop the blinking
						// so the time label stays visible, and zero the seek bar and time for the
						// track about to start.
						if (audio.audioService != null)
							audio.setTrackTitle(audio.audioService.getNowPlayingText());
						audio.updatePlayPauseButtons(true);
						if (audio.progressUpdater != null && audio.currentTimeView != null)
						{
							audio.progressUpdater.stop();
							audio.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (audio.seekBar != null)
							((SeekBar) audio.seekBar).setProgress(0);
						audio.setCurrentTime("0:00");
						break;
					}
					case Stopped:
					{
						// onStop sets seekBar to null, so a Stopped broadcast after a restart
						// looks the bar up again before resetting it.
						if (audio.seekBar == null)
							audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		    			if (audio.seekBar != null)
		    				audio.seekBar.setProgress(0);
		    			audio.setCurrentTime("0:00");
						audio.updatePlayPauseButtons(false);
						if (audio.progressUpdater != null && audio.currentTimeView != null)
						{
							audio.progressUpdater.stop();
							audio.currentTimeView.setVisibility(View.VISIBLE);
						}
					    // Empty branch on purpose: a missing title or one already showing the
					    // no-track text is left alone; any other title is cleared.
					    if (audio.statusText == null || audio.statusText.equals(audio.getString(R.string.no_track)))
					    {
						}
		   				else
		   					audio.setTrackTitle("");
			    		break;
					}
					case Playing:
					{
						audio.updatePlaybackViews();
						audio.updatePlayPauseButtons(true);
						if (audio.progressUpdater != null && audio.currentTimeView != null)
						{
							audio.progressUpdater.stop();
							audio.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					}
					// Paused starts the progress updater built in the activity's constructor
					// around BlinkTask146394; Preparing, Stopped and Playing all stop it and force
					// the time view visible again.
					case Paused:
					{
						audio.updatePlayPauseButtons(false);
					    if (audio.progressUpdater != null)
					    {
					        audio.progressUpdater.start();
					    }
						break;
					}
					default:
						break;
				}
			    // Runs after every recognised state, including the default case, so rows reflect
			    // the new state of the current track.
			    BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null)
	        		adapter.notifyDataSetChanged();
			}
			else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action))
			{
    			if (audio.seekBar != null)
    			{
					// The position extra goes straight into the seek bar, whose max
					// updatePlaybackViews set from getDuration, so both share one unit;
					// TimeFormatter turns it into the label.
					int pos = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(pos);
    				audio.setCurrentTime(TimeFormatter.format(pos));
    			}
    		}
			else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    		{
   				String text = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
	    		// A missing or empty text falls back to the no-track string.
	    		if (text != null && text.length() != 0)
	    		{
	    			// Clear the title of a stopped service unless it shows the "no track" text.
	    			if (audio.audioService != null && audio.audioService.getState() == PlaybackState.Stopped
	    					&& audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
	    				text = "";
   				}
    			else
            		text = audio.getString(R.string.no_track);
	    		audio.setTrackTitle(text);
	    	}
			else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action))
    		{
    		}
			else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action))
			{
		    	String error = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
			    // An error broadcast without a message leaves the title as it was.
			    if (error != null)
			    	audio.setTrackTitle(error);
			}
		}
	}
	
}
