/*
 * Broadcast receiver that turns the audio service's broadcasts into view updates on its activity.
 * State changes drive the seek bar, the play/pause buttons, the paused-state ticker and the title;
 * position changes move the seek bar and current time; text and error broadcasts set the title.
 * Every branch runs only while the service's playlist matches the activity's, so broadcasts about
 * another playlist leave this screen alone. It reads and writes the activity's package-private
 * fields and methods directly.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
     * Updates the activity's playback controls, seek bar and status text from the audio service's broadcasts.
     */
    public class Audio146426$AudioServiceReceiver extends BroadcastReceiver {
        final Audio146426 activity;

        /**
        * Construct a new service receiver
        * @param activity The target Activity to update its views when a broadcast is received
        */
        public  Audio146426$AudioServiceReceiver(Audio146426 activity) {
            super();
            this.activity = activity;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (activity.isPlayingPlaylist()) {
                if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
                    intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                    // The state extra must name a PlaybackState constant, because Enum.valueOf
                    // throws for an unknown name and for null.
                    switch (PlaybackState.valueOf(state)) {
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinking();
                        // The title is cleared only when it is not already the no-track text, so a
                        // stopped player keeps that placeholder.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing takes the title from the bound service, if there is one, and
                        // zeroes the seek bar and time before the new track reports a position.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused starts the ticker; the other states stop it through
                        // stopBlinking.
                        activity.startBlinking();
                        break;
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        break;
                    default:
                        break;
                    }
                    // After any state change the list adapter is notified, so rows redraw against
                    // the new playback state.
                    BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The position goes straight into the seek bar, whose maximum
                        // updateSeekBar sets from the service's duration, so both use the same
                        // unit; a missing extra counts as 0.
                        int position = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(TimeFormatter.format(position));
                    }
                } else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
                    // Empty or missing text shows the no-track string; otherwise the title is
                    // blanked when the service is stopped and the title is not already the
                    // placeholder.
                    if (text == null || text.length() == 0) {
                        text = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null 
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null 
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // clear the status text once playback has stopped
                        text = "";
                    }
                    activity.setTrackTitle(text);
                } else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {
                    // nothing to do for a track change
                } else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
                    // Only a present error message replaces the title; a missing extra leaves the
                    // title as it was.
                    String error = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
                    if (error != null) {
                        activity.setTrackTitle(error);
                    }
                }
            }
        }
    }
