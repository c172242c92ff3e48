/*
 * Mirrors the audio service's broadcasts onto the activity's player controls, but only while the
 * service is playing the activity's own playlist; while isPlayingPlaylist is false every broadcast
 * is dropped. State changes switch the play and pause buttons, the seek bar and the blinking time
 * label. Position changes move the seek bar and the time text. Now-playing text and error messages
 * become the track title. Every update goes through package-private members of the activity passed
 * to the constructor, and the activity registers this receiver in onStart and unregisters it in
 * onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146399$AudioServiceReceiver extends BroadcastReceiver {
    final Audio146399 activity;

    public Audio146399$AudioServiceReceiver(Audio146399 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This one check covers every action below, so broadcasts about another playlist leave the
        // controls untouched.
        if (activity.isPlayingPlaylist()) {
            if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent
                        .getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
                intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE",
                        0);
                // valueOf needs the STATE extra to hold the exact name of a PlaybackState
                // constant: an unknown name throws IllegalArgumentException and a missing extra
                // throws NullPointerException.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                // A new track is starting: take the title from the service, show the pause button,
                // end any blinking and set the progress back to 0 and 0:00.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService
                                .getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                // Stopped clears the title, unless the title is the no_track placeholder, which is
                // left showing.
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopBlinking();
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity
                                    .getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    break;
                // Paused is the only state that starts blinking; every other handled state stops
                // it.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startBlinking();
                    break;
                default:
                    break;
                }
                // The list is redrawn after any state change so its rows can show the new playback
                // state.
                BaseAdapter adapter = (BaseAdapter) activity
                        .getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int position = intent
                            .getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
                    // The position goes into the seek bar unchanged, so it uses the same unit as
                    // the maximum that updateSeekBar takes from getDuration.
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter
                            .format(position));
                }
            } else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlaying = intent
                        .getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track placeholder instead of a blank title.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    // While the player is stopped, keep a cleared title cleared
                    if (activity.audioService != null) {
                        if (activity.audioService.getState() == PlaybackState.Stopped) {
                            if (activity.statusText != null
                                    && !activity.statusText
                                    .equals(activity
                                            .getString(R.string.no_track))) {
                                nowPlaying = "";
                            }
                        }
                    }
                }
                // statusText is updated along with the view, which later Stopped checks compare
                // against no_track.
                activity.setTrackTitle(nowPlaying);
            } else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
