/*
 * Turns playback broadcasts from the audio service into updates on the owning Audio146395 screen.
 * State changes switch the play and pause buttons, the blinking time display and the seek bar.
 * Position broadcasts move the seek bar, and text and error broadcasts replace the track title.
 * Every broadcast is ignored unless the activity reports that the service holds the activity's own
 * playlist, so playback of another playlist leaves this screen alone. The activity creates and
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146395$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The screen being updated; the handlers read its audioService, seekBar and statusText fields
     * directly and call its package-level static helpers.
     */
    final Audio146395 activity;
    
    public Audio146395$AudioServiceReceiver(final Audio146395 activity) {
         this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (this.activity.isServicePlayingPlaylist()) {
            if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
                intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException if the extra names no PlaybackState
                // constant, and NullPointerException if the extra is missing.
                switch (PlaybackState.valueOf(stringExtra)) {
                    // A new track is starting. The title is reloaded from the service, the pause
                    // button is shown, blinking stops, and the time is reset to 0:00 before any
                    // POSITION_CHANGED broadcast arrives.
                    case Preparing: {
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        Audio146395.setPlaying(this.activity, true);
                        Audio146395.stopTimeBlink(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        Audio146395.resetProgress(this.activity);
                        Audio146395.setPlaying(this.activity, false);
                        Audio146395.stopTimeBlink(this.activity);
                        // The title is cleared on stop only when it is not already the no-track
                        // text, so that placeholder survives a stop.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        // refreshSeekBar rereads duration and position from the service and
                        // reschedules the progress runnable, so a resumed track shows its real
                        // times.
                        this.activity.refreshSeekBar();
                        Audio146395.setPlaying(this.activity, true);
                        Audio146395.stopTimeBlink(this.activity);
                        break;
                    }
                    case Paused: {
                        Audio146395.setPlaying(this.activity, false);
                        // While paused, the current-time view blinks through the activity's
                        // ProgressUpdater until a later Preparing, Stopped or Playing state calls
                        // stopTimeBlink.
                        Audio146395.startTimeBlink(this.activity);
                        break;
                    }
                    default:
                        break;
                }
                // After every state change the list is redrawn so its rows can reflect the new
                // playback state.
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The same value becomes the seek bar progress and, through formatTime, the
                    // current-time text. refreshSeekBar sets the bar's maximum from the service
                    // duration, so both use the service's units.
                    final int intExtra = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(intExtra);
                    this.activity.setCurrentTime(Audio146395.formatTime(intExtra));
                }
            }
            else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String stringExtra2 = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no-track placeholder. Non-empty text is blanked
                // when the service is stopped and the title is not already the placeholder, which
                // matches the Stopped branch above.
                if (stringExtra2 == null || stringExtra2.length() == 0) {
                    stringExtra2 = this.activity.getString(R.string.no_track);
                }
                else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    stringExtra2 = "";
                }
                this.activity.setTrackTitle(stringExtra2);
            }
            else if (!"com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action) && "com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
                final String stringExtra3 = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
                if (stringExtra3 != null) {
                    this.activity.setTrackTitle(stringExtra3);
                }
            }
        }
    }
}
