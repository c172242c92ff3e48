/*
 * Turns playback service broadcasts into UI updates on the owning activity. State changes toggle
 * the play and pause buttons, the time blink and the seek bar; position ticks move the seek bar
 * and clock; text changes set the title; errors show their message as the title. Every broadcast
 * is dropped unless the activity's isPlayingPlaylist gate holds, so a service busy with another
 * playlist leaves this screen alone. The activity comes in through the constructor and registers
 * the receiver in its onStart.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146421$AudioServiceReceiver extends BroadcastReceiver {
    final Audio146421 activity;

    public Audio146421$AudioServiceReceiver(Audio146421 audio146421) {
        this.activity = audio146421;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This is checked before the action is looked at, so no branch below runs while the
        // service is unbound or holds a different playlist.
        if (!this.activity.isPlayingPlaylist()) {
            return;
        }
        if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
            intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
            // The state extra must be the exact name of a PlaybackState constant. A missing extra
            // or an unknown name makes Enum.valueOf throw before any UI is touched.
            switch (PlaybackState.valueOf(state)) {
                // A new track is loading. Show the pause button, stop the blink, and zero the seek
                // bar and clock so the last track's position does not linger.
                case Preparing: {
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    Audio146421.showPlaying(this.activity, true);
                    Audio146421.stopTimeBlink(this.activity);
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setCurrentTime("0:00");
                    break;
                }
                // The title is blanked only when it is not already the no-track text, so that
                // message survives a stop. A null statusText also leaves the title as it is.
                case Stopped: {
                    Audio146421.resetProgress(this.activity);
                    Audio146421.showPlaying(this.activity, false);
                    Audio146421.stopTimeBlink(this.activity);
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                }
                // refreshPlaybackUi reloads the duration, position and title, and posts the
                // progress runnable again, so the seek bar resumes ticking.
                case Playing: {
                    Audio146421.isStateTracingOn();
                    this.activity.refreshPlaybackUi();
                    Audio146421.showPlaying(this.activity, true);
                    Audio146421.stopTimeBlink(this.activity);
                    break;
                }
                // While paused, the play button shows and the progress updater starts the
                // current-time blink.
                case Paused: {
                    Audio146421.showPlaying(this.activity, false);
                    Audio146421.startTimeBlink(this.activity);
                    break;
                }
                default: {
                    break;
                }
            }
            // The rows are redrawn after any state change. The adapter is cast to BaseAdapter, and
            // a null adapter is skipped.
            BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        } else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
            if (this.activity.seekBar != null) {
                // The position is in the same units as the seek bar's max, which refreshPlaybackUi
                // takes from the service duration. The same value is formatted for the clock.
                int position = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTime(Audio146421.formatPosition(position));
            } else {
                Audio146421.isPositionTracingOn();
            }
        } else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio146421.isTextTracingOn();
            String text = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
            // Empty or missing text falls back to the no-track string. Non-empty text is blanked
            // while the service is stopped and the title shows something other than no-track,
            // which mirrors the Stopped branch above.
            if (text == null || text.length() == 0) {
                text = this.activity.getString(R.string.no_track);
            } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                text = "";
            }
            this.activity.setTrackTitle(text);
        } else if (!"com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)
                && "com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
            // Only the error action gets here; TRACK_CHANGED matches no branch and changes
            // nothing. A null message leaves the current title in place.
            String errorMessage = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
                this.activity.setTrackTitle(errorMessage);
            }
        }
    }
}
