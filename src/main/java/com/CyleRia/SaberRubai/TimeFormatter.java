/*
 * Counts whole seconds only, truncated, so 61999 ms reads 1:01; hours are not capped at a day, so
 * 90000000 ms reads 25:00:00; Locale.US keeps the digits ASCII in any device locale.
 */
package com.CyleRia.SaberRubai;

import java.util.Locale;

/**
 * The current and total time beside the seek bar.
 */
final class TimeFormatter {
	/**
	 * Milliseconds as minutes and seconds, with the hours in front from one hour on: 5000 reads
	 * 0:05, 62000 reads 1:02, 3723000 reads 1:02:03.
	 */
	static String format(long millis) {
		long seconds = millis / 1000;
		long hours = seconds / 3600;
		long minutes = seconds / 60 % 60;
		seconds %= 60;
		return hours > 0
				? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
}
