package com.privavo.doctor.ui.util;

/**
 * String checks used by the forms.
 */
public class StringHandler {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Drops characters the feedback text may not hold; the result filtered again stays the same.
	 */
	public static String stringFilter(String s) {
		// Removes < > " ' \ and |. Null input throws.
		return s.replaceAll("[<>\"'\\\\|]", "");
	}
}
