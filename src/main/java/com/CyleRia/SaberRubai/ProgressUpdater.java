/*
 * Drives a task at a fixed beat on the main looper, whatever thread built the updater.
 */
package com.CyleRia.SaberRubai;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a screen's blink runnable every half second on the main thread, from start until stop: while
 * playback is paused, the current time blinks.
 */
final class ProgressUpdater {
	private static final long INTERVAL_MILLIS = 500L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	/**
	 * Queues itself again after each run, so only stop() or start() takes it off the queue.
	 */
	private final Runnable tick = new Runnable() {
		public void run() {
			task.run();
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	ProgressUpdater(Runnable task) {
		this.task = task;
	}

	/**
	 * A second start restarts the beat rather than adding another.
	 */
	void start() {
		handler.removeCallbacks(tick);
		// The first beat runs as soon as the main thread reaches it, not half a second later.
		handler.post(tick);
	}

	void stop() {
		handler.removeCallbacks(tick);
	}
}
