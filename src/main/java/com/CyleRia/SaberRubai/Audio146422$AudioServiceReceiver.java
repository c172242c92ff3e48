/*
 * Mirrors AudioService broadcasts onto the owning activity's screen. Each broadcast is handled
 * only while the service's playlist matches the activity's. A state change switches between the
 * play and pause buttons, resets or refreshes the seek bar and time label, starts or stops the
 * progress ticker, and redraws the list. Position, now-playing text and error broadcasts update
 * the seek bar, current time and title slot. The receiver holds no state of its own; it reads and
 * writes the activity's package-private fields directly.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcasts when the AudioService changes the state of the
 * streamer. The activity updates the play/pause buttons, and the seek bar
 * status if the service's current playlist is the activity's current
 * playlist.
 */
public class Audio146422$AudioServiceReceiver extends BroadcastReceiver
{
   /** The activity. */
   final Audio146422 activity;
   
   /**
    * Instantiates a new audio service receiver.
    *
    * @param activity the activity
    */
   public Audio146422$AudioServiceReceiver(final Audio146422 activity)
   {
      // The activity must be non-null: onReceive dereferences it with no check.
      this.activity = activity;
   }

   /* (non-Javadoc)
    * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
    */
   @Override
   public void onReceive(final Context context, final Intent intent)
   {
      // A missing action gives null, which matches none of the branches below, so such an intent
      // is ignored.
      final String action = intent.getAction();
      // isPlayingThisPlaylist needs a bound service and a playlist that matches the service's
      // playlist. Broadcasts about another playlist's playback never reach this screen.
      if (activity.isPlayingThisPlaylist())
      {
         if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action))
         {
            final String newStateName =
               intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
            final int playerType = intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
            // valueOf needs the exact name of a PlaybackState constant. An unknown name throws
            // IllegalArgumentException, and a missing STATE extra throws NullPointerException.
            final PlaybackState newState = PlaybackState.valueOf(newStateName);
            switch (newState)
            {
               case Preparing:
                  // The title is refreshed from the service only while it is bound; otherwise the
                  // previous title stays on screen.
                  if (activity.audioService != null)
                  {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
                  // Make the pause button the visible one so the user can
                  // press pause to cancel.
                  activity.updatePlayPauseButtons(true);
                  
                  // Stops the ticker that the Paused case starts and forces the current-time label
                  // back to visible.
                  if ((activity.currentTimeView != null) &&
                      (activity.progressTicker != null))
                  {
                     activity.progressTicker.stop();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
                  if (activity.seekBar != null)
                  {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setCurrentTime("0:00");                     
                  break;
               case Stopped:
                  // onStop clears seekBar, so it is looked up again here before it is reset to
                  // zero.
                  if (activity.seekBar == null)
                  {
                     activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                  }
                  if (activity.seekBar != null)
                  {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setCurrentTime("0:00");
                  activity.updatePlayPauseButtons(false);
                  if ((activity.currentTimeView != null) &&
                      (activity.progressTicker != null))
                  {
                     activity.progressTicker.stop();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
                  // The title is blanked only when it shows something other than the "no track"
                  // text. For example "Listening to X" becomes "", while the no_track text itself
                  // is left as it is.
                  if (activity.statusText != null)
                  {
                     if (!(activity.statusText.equals(activity.getString(R.string.no_track))))
                     {
                        activity.setTrackTitle("");
                     }
                  }
                  break;
               case Playing:
                  // refreshSeekBar sets the maximum, position and total time. It also schedules
                  // positionUpdater while the service is playing.
                  activity.refreshSeekBar();
                  activity.updatePlayPauseButtons(true);

                  if ((activity.currentTimeView != null) &&
                      (activity.progressTicker != null))
                  {
                     activity.progressTicker.stop();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
                  break;
               case Paused:
                  // Pause is the only state that starts the ticker; every other state handled
                  // above stops it again.
                  activity.updatePlayPauseButtons(false);
                  if (activity.progressTicker != null)
                  {
                     activity.progressTicker.start();
                  }

                  break;
               default:
                  break;
            }

            // Runs after every STATE_CHANGED, whatever the state, so the list rows are redrawn
            // with the new playback state.
            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action))
         {
            // Position updates are dropped while seekBar is null, which is the case after onStop
            // until refreshSeekBar looks it up again.
            if (activity.seekBar != null)
            {
               // Despite its name, this holds the current position, with 0 when the extra is
               // missing. The same value feeds both the bar and the formatted time label.
               final int seekMax =
                  intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(seekMax);
               activity.setCurrentTime(TimeFormatter.format(seekMax));
            }
         }
         else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            String nowPlaying =
               intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
            // A null or empty text falls back to the localized no_track string.
            if ((nowPlaying == null) || (nowPlaying.length() == 0))
            {
               nowPlaying = activity.getString(R.string.no_track);
            }
            else
            {
               // When the service reports Stopped and the title is not already the no_track text,
               // the incoming text is replaced by "". For example, "Song" arriving while stopped
               // leaves the title blank.
               if (activity.audioService != null)
               {
                  PlaybackState nowPlayingState =
                     activity.audioService.getState();
                  if (nowPlayingState == PlaybackState.Stopped)
                  {
                     if (activity.statusText != null)
                     {
                        if (!(activity.statusText.equals(activity.getString(R.string.no_track))))
                        {
                           nowPlaying = "";
                        }
                     }
                  }
               }
            }
            activity.setTrackTitle(nowPlaying);
         }
         else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action))
         {
            // Nothing to do.
         }
         else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action))
         {
            // Errors take over the title slot. A missing message leaves the current title
            // unchanged.
            final String errorMessage =
               intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
            if (errorMessage != null)
            {
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }
}
