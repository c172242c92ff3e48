package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver for the {@link AudioService} service broadcasts. The activity registers it when it starts and
 * unregisters it when it stops.
 *
 * @see Audio146427
 * @see AudioService
 */
public class Audio146427$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The {@link Audio146427} activity for which this broadcast receiver is listening.
     */
    final Audio146427 activity;

    /**
     * Constructs a new receiver to listen for broadcasts on behalf of the {@link Audio146427} activity
     * {@code activity}.
     * @param activity the activity for which this broadcast receiver will listen.
     */
    public Audio146427$AudioServiceReceiver(Audio146427 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about any other playlist are ignored, so the controls only track this
        // playlist.
        if (activity.isServicePlayingPlaylist()) { // The audio service is playing a track within this playlist
            if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) { // Update play/pause/stop buttons and progress bar
                String state = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
                intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException when the extra is missing and
                // IllegalArgumentException when the state is unknown.
                switch (PlaybackState.valueOf(state)) {
                case Stopped: // The audio service was just stopped
                    // On stop, the seek bar returns to 0:00. The title is blanked unless it
                    // already shows the no_track text.
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopBlinking();
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startBlinking();
                    break;
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeCurrent("0:00");
                    break;
                default:
                    break;
                }
                // Redraws the rows so each row's play state follows the service.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is null after onStop. Position updates are dropped until the next start.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            } else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track text.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        // While stopped, a new text blanks the title unless the title already
                        // reads no_track.
                        if (activity.audioService.getState() == PlaybackState.Stopped) {
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                nowPlaying = "";
                            }
                        }
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do on a track change
            } else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    } // end onReceive(Context, Intent)
} // end Audio146427$AudioServiceReceiver
