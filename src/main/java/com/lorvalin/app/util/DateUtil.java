package com.lorvalin.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as the server sends them ("yyyy-MM-dd HH:mm:ss") and as the screens show them. */
public final class DateUtil {

	private static final String FULL = "yyyy-MM-dd HH:mm:ss";

	private DateUtil() {
	}

	/** Now, as the server writes times; also the pull-to-refresh "last updated" label. */
	public static String getCurrentTime() {
		// A new SimpleDateFormat for each call, since one instance must not be shared across
		// threads.
		return new SimpleDateFormat(FULL, Locale.CHINA).format(new Date());
	}

	public static String getCurrentTimeString() {
		return getCurrentTime();
	}

	public static String getCurrentTimeText() {
		return getCurrentTime();
	}

	public static String getCurrentTimeLabel() {
		return getCurrentTime();
	}

	public static String getLastUpdateTime() {
		return getCurrentTime();
	}

	public static String formatNow() {
		return getCurrentTime();
	}

	public static String currentTime() {
		return getCurrentTime();
	}

	public static String now() {
		return getCurrentTime();
	}

	/** A server date shown to the minute, "yyyy-MM-dd HH:mm"; other text as it is. */
	public static String formatDate(String date) {
		try {
			// The seconds are dropped. A null or unreadable date comes back unchanged, and null
			// stays null.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(parse(date, FULL));
		} catch (ParseException | NullPointerException e) {
			return date;
		}
	}

	public static String formatTime(String date) {
		return formatDate(date);
	}

	/** One part of a date ("yyyy", "MM", "dd" ...) as a number, e.g. 5 for May; 0 when the date can't be read. */
	public static int getDatePart(String date, String pattern) {
		try {
			// Only the "yyyy-MM-dd" start is parsed, so a full server time works too and its time
			// part is ignored. A pattern giving non-digits, like "MMM", yields 0.
			return Integer.parseInt(new SimpleDateFormat(pattern, Locale.CHINA).format(parse(date, "yyyy-MM-dd")));
		} catch (ParseException | NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

	/** A countdown of seconds: "HH:mm:ss", with the whole days before it ("3天04:05:06") from one day on. */
	public static String formatCountdown(long seconds) {
		long s = Math.max(seconds, 0);
		// Hours wrap at 24 because whole days are printed apart. 273906 s gives 3 days and
		// 04:05:06. A negative count shows 00:00:00.
		String clock = String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60);
		return s >= 86400 ? s / 86400 + "天" + clock : clock;
	}

	public static String format(long seconds) {
		return formatCountdown(seconds);
	}

	/** A play length in milliseconds: "mm:ss", "H:mm:ss" from an hour on. */
	public static String formatDuration(long millis) {
		long s = millis / 1000;
		// 3725000 ms gives "1:02:05", and 65000 ms gives "01:05". Minutes are not wrapped below an
		// hour.
		return s >= 3600 ? String.format(Locale.CHINA, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
				: String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
	}

	private static Date parse(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
	}
}
