package com.CyleRia.SaberRubai;

final class ProgressUpdater4 implements Runnable
{
	final Audio146428 activity;
	
	ProgressUpdater4(Audio146428 activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			// Update the progress seekbar with the current position of the 
			// audio service.
			if (activity.seekBar != null)
			{
				int pos = activity.audioService.getPosition();
				
				// A position of -1 is still passed to the seekbar, but the label shows 0:00.
				if (pos != -1)
				{
					activity.seekBar.setProgress(pos);
					activity.setTimeText(Audio146428.formatTime(pos));
				}
				else
				{
					activity.seekBar.setProgress(pos);
					activity.setTimeText("0:00");
				}
				
				// Reoccur while the track is playing.
				if (activity.audioService.isPlaying() == true) 
				{
					// The runnable reposts itself every second only while playing. Once playback
					// pauses or stops, it has to be posted again.
					activity.seekBar.postDelayed(activity.progressRunnable, 1000);
				}
			}
			else { activity.updateStatus(); }
		}
	}
}
