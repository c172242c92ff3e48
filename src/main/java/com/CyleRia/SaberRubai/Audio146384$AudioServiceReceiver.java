/*
 * Turns playback broadcasts from the audio service into updates on the owning Audio146384 screen:
 * track title, seek bar, elapsed time, play/pause buttons and the blinking time label. Every
 * broadcast is dropped unless the owner's playlist matches the playlist the service holds, so
 * playback of some other playlist never changes this screen. A state change also redraws the list
 * rows, so row decorations follow the new state. The receiver holds no state of its own and reads
 * and writes the owner's package-private fields directly.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// BroadcastReceiver to receive notification from AudioService that its
// state has changed.
public class Audio146384$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver updates. It is registered in the owner's onStart and unregistered
     * in onStop, so it only runs while the owner's views exist.
     */
    final Audio146384 owner;

    public Audio146384$AudioServiceReceiver(Audio146384 audio0)
    {
        super();
        owner = audio0;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Only react while this activity's playlist is the one being played.
        if (owner.isPlayingPlaylist())
        {
            // The state arrives as a PlaybackState constant name. valueOf throws
            // IllegalArgumentException for an unknown name and NullPointerException when the extra
            // is absent.
            if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
                intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);

                switch (PlaybackState.valueOf(state))
                {
                    // A new track is starting. The title is pulled from the service, the pause
                    // button is shown, and the time resets to 0:00 before the first position
                    // broadcast arrives.
                    case Preparing:
                        if (owner.audioService != null)
                        {
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        }

                        owner.updatePlayPauseButtons(true);
                        owner.stopBlinking();

                        if (owner.seekBar != null)
                        {
                            owner.seekBar.setProgress(0);
                        }

                        owner.setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // The title is blanked only when it shows something other than the
                        // no-track text, so that message stays visible once it is shown.
                        owner.resetSeekBar();
                        owner.updatePlayPauseButtons(false);
                        owner.stopBlinking();

                        if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
                        {
                            owner.setTrackTitle("");
                        }

                        break;

                    case Playing:
                        owner.refreshSeekBar();
                        owner.updatePlayPauseButtons(true);
                        owner.stopBlinking();
                        break;

                    // Paused is the only state that starts the blinking time. Preparing, Stopped
                    // and Playing each stop it.
                    case Paused:
                        owner.updatePlayPauseButtons(false);
                        owner.startBlinking();
                        break;

                    default:
                        break;
                }

                // This runs after any state change, including the default branch. Rows are
                // redrawn, which assumes the list adapter is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action))
            {
                if (owner.seekBar != null)
                {
                    // A missing extra reads as 0, which moves the bar and the time label back to
                    // the start.
                    int seekPosition = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(seekPosition);
                    owner.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");

                // An empty or missing text shows the no-track string. When the service is stopped
                // and the title currently shows something else, the title is blanked instead, the
                // same rule as the Stopped case.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = owner.getString(R.string.no_track);
                } else if (owner.audioService != null && (owner.audioService.getState() == PlaybackState.Stopped))
                {
                    if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
                    {
                        nowPlayingText = "";
                    }
                }

                owner.setTrackTitle(nowPlayingText);
            } else if (!"com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CyleRia.SaberRubai.broadcast.ERROR".equals(action))
            {
                // Reached only for ERROR; TRACK_CHANGED fails the first test and takes no action.
                // An error without a message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    owner.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
