/*
 * Only drags by the user have an effect: the time label follows the thumb, and the service seeks
 * only when isPlayingPlaylist holds.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarChangeListener146394 implements SeekBar.OnSeekBarChangeListener
{
final Audio146394 audio;

SeekBarChangeListener146394(Audio146394 audio) { this.audio = audio; }

@Override
public final void onStartTrackingTouch(SeekBar seekBar) { }

@Override
public final void onStopTrackingTouch(SeekBar seekBar) { }

@Override
public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
{
	// Progress changes made in code, and drags made while no service is bound, are ignored.
	if (fromUser && audio.audioService != null)
	{
		if (audio.isPlayingPlaylist())
			audio.audioService.seekTo(progress);
		audio.setCurrentTime(TimeFormatter.format(progress));
	}
}
};
