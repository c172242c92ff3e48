/*
 * Mirrors playback-service broadcasts in the activity's controls, but only while the activity's
 * playlist matches the one the service holds. A state change updates the title, the play and pause
 * buttons, the elapsed-time blink and the seek bar, then redraws the list. Position updates move
 * the seek bar and the elapsed time. Now-playing text and error messages go into the title through
 * setTrackTitle, which also records statusText for the other handlers to compare against.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146408$AudioServiceReceiver extends BroadcastReceiver
{
  final Audio146408 activity;
  
  public Audio146408$AudioServiceReceiver(Audio146408 audio146408)
  {
    super();
    activity = audio146408;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Broadcasts are dropped when the service plays a different list, so this screen never shows
    // another list's progress. The check also needs audioService to be bound, because
    // isPlayingCurrentPlaylist returns false without it.
    if (activity.isPlayingCurrentPlaylist())
    {
      if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action))
      {
        String strState = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
        intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
        // valueOf throws if the STATE extra is missing or is not a PlaybackState constant name, so
        // the sender must always include a valid name.
        PlaybackState state = PlaybackState.valueOf(strState);
        switch (state)
        {
        case Preparing:
          if (activity.audioService != null)
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          activity.updatePlayPauseButtons(true);
          activity.stopTimeBlink();
          if (activity.seekBar != null)
            activity.seekBar.setProgress(0);
          activity.setTimeCurrent("0:00");
          break;
        case Stopped:
          activity.resetSeekBar();
          activity.updatePlayPauseButtons(false);
          activity.stopTimeBlink();
          // Blanks the title only when it is not already the no-track placeholder, so a stopped
          // player that shows the placeholder keeps it.
          if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
          {
            activity.setTrackTitle("");
          }
          break;
        case Playing:
          activity.refreshSeekBar();
          activity.updatePlayPauseButtons(true);
          activity.stopTimeBlink();
          break;
        case Paused:
          activity.updatePlayPauseButtons(false);
          activity.startTimeBlink();
          break;
        default:
          break;
        }
        // Redraws every row after any state change, so row markers follow the service's state.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action))
      {
        if (activity.seekBar != null)
        {
          int position = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          activity.setTimeCurrent(TimeFormatter.format(position));
        }
      }
      else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlayingText = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
        if (nowPlayingText == null || nowPlayingText.length() == 0)
        {
          nowPlayingText = activity.getString(R.string.no_track);
        }
        else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
        {
          nowPlayingText = "";
        }
        activity.setTrackTitle(nowPlayingText);
      }
      else if (!"com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)
          && "com.CyleRia.SaberRubai.broadcast.ERROR".equals(action))
      {
        // Only the ERROR action gets here; TRACK_CHANGED matches none of the branches. A message
        // is shown only when the extra is present.
        String mess = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
        if (mess != null)
          activity.setTrackTitle(mess);
      }
    }
  }
}
