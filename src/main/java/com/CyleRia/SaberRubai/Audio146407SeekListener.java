/*
 * Turns user drags on the seek bar into seeks on the bound player; touch start and stop do
 * nothing.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class Audio146407SeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio146407 activity;
	Audio146407SeekListener(final Audio146407 activity) {
		this.activity = activity;
	}
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}
	@Override
	public final void onProgressChanged(final SeekBar seekBar,
    		final int progress,
    		final boolean fromUser) {
        // Progress set by code, such as the once-a-second progress update, arrives with fromUser
        // false and is ignored, so refreshing the bar never triggers a seek.
        if (fromUser && activity.audioService != null) {
            if (activity.canSeek()) {
                activity.audioService.seekTo(progress);
            }
            // update position whether successfully seeked or not
            activity.setTimeText(Audio146407.formatTime(progress));
        }
	}
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
}
