package com.easemob.chatuidemo.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Input checks of the register screens and the date text of the wiki list. */
public class StringHandler {
	public static boolean isEmpty(String s) {
		// Whitespace counts as text: " " is not empty.
		return s == null || s.length() == 0;
	}

	/** An 11-digit mainland mobile number starting with 1. */
	public static boolean testPhone(String phone) {
		// matches() must cover the whole string, so 12 digits or a leading + fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 6 to 18 characters. */
	public static boolean validPassword(String pwd) {
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 18;
	}

	/** e.g. 2015-06-01 */
	public static String formatDate2(Date date) {
		// A new format per call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
