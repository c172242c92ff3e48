/*
 * Refreshes the seek bar and the elapsed time from the service position. While the service is
 * playing, it reposts activity.seekUpdater on the seek bar, so updates stop by themselves once
 * playback pauses or stops. With no seek bar, it refreshes only the play and pause buttons; with
 * no service, it does nothing.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateRunnable3 implements Runnable
{

    final Audio146392 activity;

    @Override
    public final void run()
    {
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int play = activity.audioService.getPosition();
                // A position of -1 shows "0:00", and ProgressBar clamps setProgress(-1) to 0.
                if (play != -1)
                {
                    activity.seekBar.setProgress(play);
                    activity.setCurrentTime(TimeFormatter.format(play));
                }
                else
                {
                    activity.seekBar.setProgress(play);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying())
                {
                    // The delay is in milliseconds, giving roughly one refresh per second.
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
                }
            }
            else
            {
                activity.updatePlayPauseButtons(activity.audioService.isPlaying());
            }
        }
    }

    ProgressUpdateRunnable3(Audio146392 activity)
    {
        this.activity = activity;
    }

}
