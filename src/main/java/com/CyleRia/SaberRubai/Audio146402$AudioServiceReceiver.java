/*
 * Turns audio-service broadcasts into updates on the Audio146402 screen. onReceive first checks
 * that the activity's playlist matches the service's playlist, then dispatches on the intent
 * action. State changes toggle the play/pause buttons, the seek bar, the time blink and the title;
 * position changes move the seek bar; text and error broadcasts replace the title. It writes
 * straight into the activity's package-visible fields (seekBar, statusText, audioService) and
 * calls its helpers, and the activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146402$AudioServiceReceiver extends BroadcastReceiver {

    final Audio146402 activity;

    public Audio146402$AudioServiceReceiver(Audio146402 audio146402) {
        super();
        activity = audio146402;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped entirely while the service plays a playlist other than this
        // activity's, so another screen's playback never changes these controls.
        if (activity.isPlayingPlaylist()) {
            if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
                intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the name of a PlaybackState constant; Enum.valueOf
                // throws for any other string, including null.
                switch (PlaybackState.valueOf(state)) {
                // Preparing means a new track is starting, so the seek bar and clock restart at
                // 0:00 and the pause button shows.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayButtons(true);
                    activity.stopBlinking();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayButtons(false);
                    activity.stopBlinking();
                    // The title is blanked only when it does not already show the no-track text,
                    // so that message survives a stop.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayButtons(true);
                    activity.stopBlinking();
                    break;

                case Paused:
                    activity.updatePlayButtons(false);
                    // Paused is the only state that starts the blink; every other handled state
                    // stops it.
                    activity.startBlinking();
                    break;

                default:
                    break;
                }
                // Every state change redraws the list rows, whichever state arrived.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in the same units as the seek bar maximum, which
                    // updateSeekBar sets from the service duration.
                    int position = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track string. A non-empty text is
                // blanked instead when the service is stopped and the title is not already the
                // no-track text, matching the Stopped branch.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
                activity.setTrackTitle(text);
            } else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
                // A null error message leaves the current title in place.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
