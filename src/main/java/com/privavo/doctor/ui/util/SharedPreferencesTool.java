/*
 * Wraps one private SharedPreferences file named by PREFS_NAME, opened through the application
 * context so every instance reads and writes the same store. Each put commits synchronously and
 * returns only after the write, so a get that follows on any instance sees the new value.
 */
package com.privavo.doctor.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's single preferences file, whatever Context is passed.
 */
public class SharedPreferencesTool {

	public static final String PREFS_NAME = "doctor_prefs";

	private SharedPreferences sp;

	public SharedPreferencesTool(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
