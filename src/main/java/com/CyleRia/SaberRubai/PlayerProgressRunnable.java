/*
 * Copies the audio service's position into the seek bar and the time text. While playing, it posts
 * activity.positionUpdater again after 1000 ms.
 */
package com.CyleRia.SaberRubai;

final class PlayerProgressRunnable implements Runnable
{
	final Audio146405	activity;

	PlayerProgressRunnable(Audio146405 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int msecs = activity.audioService.getPosition();

				// A position of -1 still goes to the seek bar, but the label shows "0:00".
				if (msecs != -1)
				{
					activity.seekBar.setProgress(msecs);
					activity.setCurrentTime(Audio146405.formatTime(msecs));
				}
				else
				{
					activity.seekBar.setProgress(msecs);
					activity.setCurrentTime("0:00");
				}

				if (activity.audioService.isPlaying())
				{
					activity.seekBar.postDelayed(activity.positionUpdater, 1000);
				}
			}
			else
			{
				// Without a seek bar, only the play/pause buttons are refreshed and nothing is
				// reposted.
				Audio146405.showPlayPauseButtons(activity, activity.audioService.isPlaying());
			}
		}
	}
}
