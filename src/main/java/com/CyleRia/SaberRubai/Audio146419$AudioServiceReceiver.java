/*
 * Turns the player service's broadcasts into updates on the owning Audio146419 screen. State
 * changes set the play/pause buttons, seek bar, time blink and list redraw. Position changes move
 * the seek bar and current time, while text changes and errors replace the track title. onStart
 * registers the receiver and onStop unregisters it, so it only runs while the activity is started.
 * A broadcast has effect only while isPlayingOurPlaylist holds, so playback of another screen's
 * list leaves this screen alone.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for messages sent by {@link AudioService}.
 */
public class Audio146419$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every handler reads and writes directly, fixed at
     * construction.
     */
    final Audio146419 activity;

    public Audio146419$AudioServiceReceiver(Audio146419 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Ignore messages unless the service plays this playlist
        if (activity.isPlayingOurPlaylist()) {
            if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
                intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException if the STATE extra is missing or names
                // no PlaybackState constant, so senders must pass a constant's exact name.
                // Preparing shows pause and resets the time. Stopped resets the seek bar and shows
                // play. Playing restarts seek bar updates. Paused shows play and starts the time
                // blinking.
                switch (PlaybackState.valueOf(stateName)) {
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeCurrent(Audio146419.TIME_NOTSET);
                    break;
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();
                    // Stopping blanks the title unless it already shows the no-track text, so that
                    // placeholder stays on screen.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.updateSeekBar();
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

                // Redraw the list to reflect the new state
                BaseAdapter baseAdapt = (BaseAdapter) activity.getListAdapter();
                if (baseAdapt != null) {
                    baseAdapt.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int seekPos = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    activity.setTimeCurrent(TimeFormatter.format(seekPos));
                }
            } else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText =
                        intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track placeholder. A real text is blanked
                // while the service is stopped, unless the title currently shows the placeholder.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    // When stopped, suppress the 'now playing' text
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
