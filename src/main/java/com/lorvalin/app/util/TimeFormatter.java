package com.lorvalin.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times the app holds as numbers: instants in milliseconds, countdowns in milliseconds, lengths in seconds. */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	public static String format(long millis) {
		// A new SimpleDateFormat is made on each call because one is not safe to share across
		// threads. It uses the device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	public static String formatTime(long remainMillis) {
		// Milliseconds are cut to whole seconds: 1999 gives 1.
		return DateUtil.formatCountdown(remainMillis / 1000);
	}

	public static String formatDuration(int seconds) {
		// The long multiply keeps large second counts from overflowing an int.
		return DateUtil.formatDuration(seconds * 1000L);
	}
}
