/*
 * Static helpers: a mobile-number shape check, a non-blank check, and an "HH:mm" formatter using
 * Joda-Time in the default zone.
 */
package com.privavo.doctor.ui.util;

import org.joda.time.DateTime;

import java.util.Date;

public class StringUtil {

	/**
	 * An 11-digit mainland mobile number starting with 1.
	 */
	public static boolean isMobileNumber(String s) {
		// matches needs the whole string, so "13800000001" passes while "+8613800000001" or a
		// ten-digit number fails.
		return s != null && s.matches("1\\d{10}");
	}

	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static String formatTimeToHHMMString(Date date) {
		return new DateTime(date).toString("HH:mm");
	}
}
