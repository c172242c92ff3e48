package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The time beside the seek bar, from milliseconds. */
public class TimeFormatterTest {
	@Test
	public void readsMinutesAndSecondsWithHoursFromOneHourOn() {
		assertEquals("0:00", TimeFormatter.format(0));
		assertEquals("0:05", TimeFormatter.format(5000));
		assertEquals("1:02", TimeFormatter.format(62999));
		assertEquals("59:59", TimeFormatter.format(3599000));
		assertEquals("1:02:03", TimeFormatter.format(3723000));
	}
}
