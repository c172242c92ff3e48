/*
 * Copies the service's playback position to the seek bar and the time label. While the service is
 * playing, it posts audio.progressRunnable again one second later. Without a seek bar it only
 * syncs the play/pause buttons.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateTask146393 implements Runnable
{
final Audio146393 audio;

ProgressUpdateTask146393(Audio146393 audio) { this.audio = audio; }

@Override
public final void run()
{
	if (audio.audioService != null)
	{
		if (audio.seekBar != null)
		{
			int curPos = audio.audioService.getPosition();
			
			// A position of -1 still goes to the seek bar, but the label shows 0:00.
			if (curPos != -1)
			{
				audio.seekBar.setProgress(curPos);
				audio.setCurrentTime(TimeFormatter.format(curPos));
			}
			else
			{
				audio.seekBar.setProgress(curPos);
				audio.setCurrentTime("0:00");
			}
			
			if (audio.audioService.isPlaying())
				audio.seekBar.postDelayed(audio.progressRunnable, 1000);
		}
		else
			audio.updatePlayPauseButtons(audio.audioService.isPlaying());
	}
}
}
