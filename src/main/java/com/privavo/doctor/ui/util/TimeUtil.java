package com.privavo.doctor.ui.util;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.Date;

/**
 * Day boundaries and the date texts the screens show or send, in local time.
 */
public class TimeUtil {

	public static DateTime todayEndTime() {
		return endTimeOfDateTime(DateTime.now());
	}

	/**
	 * 23:59:59.999 of the given day.
	 */
	public static DateTime endTimeOfDateTime(DateTime dateTime) {
		// The start of the next day minus 1 ms. This stays correct on days whose midnight is
		// skipped or repeated by a clock change.
		return dateTime.withTimeAtStartOfDay().plusDays(1).minusMillis(1);
	}

	/**
	 * Day key "yyyy.MM.dd": zero-padded, so reverse string order is newest day first.
	 */
	public static String formatTimeToStringOfYMDDot(Date date) {
		return new DateTime(date).toString("yyyy.MM.dd");
	}

	/**
	 * Millis at 00:00 of the day; the same day key gives the same value.
	 */
	public static long getBeginDateTimeLongValue(Date date) {
		return new DateTime(date).withTimeAtStartOfDay().getMillis();
	}

	public static DateTime formatStringToTimeOfYMD(String s) {
		// The result is 00:00 in the default zone. Text that does not fit the pattern throws
		// IllegalArgumentException.
		return DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(s);
	}

	/**
	 * "yyyy-MM-dd", as sent to the server.
	 */
	public static String formatTimeToY_M_D(DateTime dateTime) {
		return dateTime.toString("yyyy-MM-dd");
	}

	/**
	 * Date as shown to the user, e.g. 2015年06月01日.
	 */
	public static String formatTimeToYearMonthDayString(DateTime dateTime) {
		return dateTime.toString("yyyy年MM月dd日");
	}

	/**
	 * Server time stamps are in seconds.
	 */
	public static DateTime formatServerTimeStampToDateTime(long seconds) {
		// Example: 1000 s becomes 1000000 ms. The multiplication is done in long, and the result
		// is shown in the default zone.
		return new DateTime(seconds * 1000L);
	}
}
