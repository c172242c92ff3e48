/*
 * Turns playback service broadcasts into updates of the activity's title, seek bar, time text and
 * play/pause buttons. Every broadcast is ignored unless the service holds the activity's own
 * playlist. State changes set the button state and start or stop the progress updater, then redraw
 * the list so its rows follow the service. Position changes move the seek bar and time text, while
 * text changes and errors set the title.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Responds to broadcast messages sent by the {@link AudioService}.
 */
public class Audio146424$AudioServiceReceiver extends BroadcastReceiver {
    final Audio146424 activity;

    public Audio146424$AudioServiceReceiver(Audio146424 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // When the service or the playlist is null, or the service holds another playlist,
        // isPlayingPlaylist is false and the broadcast has no effect.
        if (activity.isPlayingPlaylist()) {
            if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
                String str = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
                intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or does not name a PlaybackState
                // constant.
                PlaybackState state = PlaybackState.valueOf(str);
                switch (state) {
                case Stopped:
                    Audio146424.resetSeekBar(this.activity);
                    Audio146424.setPlaying(this.activity, false);
                    Audio146424.stopProgressUpdater(this.activity);
                    // The title is blanked only while it shows a track, so a stop leaves the
                    // no-track text in place.
                    if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                case Preparing:
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    Audio146424.setPlaying(this.activity, true);
                    Audio146424.stopProgressUpdater(this.activity);
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setCurrentTime("0:00");
                    break;
                case Playing:
                    Audio146424.isSeekBarEnabled();
                    this.activity.refreshSeekBar();
                    Audio146424.setPlaying(this.activity, true);
                    Audio146424.stopProgressUpdater(this.activity);
                    break;
                // Only Paused starts the updater, which blinks the current time; the other handled
                // states stop it and make the time visible again.
                case Paused:
                    Audio146424.setPlaying(this.activity, false);
                    Audio146424.startProgressUpdater(this.activity);
                    break;
                default:
                    break;
                }
                // Rows are redrawn after every state broadcast, including unhandled states.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The value serves both as seek bar progress and, through formatTime, as the
                    // time text, so it must use the unit of the seek bar's max, which
                    // refreshSeekBar takes from getDuration.
                    int position = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio146424.formatTime(position));
                } else {
                    Audio146424.isLoggingEnabled();
                }
            } else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio146424.isNowPlayingEnabled();
                String str = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to the no-track string.
                if ((str == null) || (str.length() == 0)) {
                    str = this.activity.getString(R.string.no_track);
                } else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                    str = "";
                }
                this.activity.setTrackTitle(str);
            } else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a missing message leaves the title
                // unchanged.
                String str = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
                if (str != null) {
                    this.activity.setTrackTitle(str);
                }
            }
        }
    }
}
