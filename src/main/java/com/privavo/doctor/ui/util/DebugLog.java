package com.privavo.doctor.ui.util;

import android.util.Log;

import com.valvidor.doctor.BuildConfig;

/**
 * Debug logging, silent in builds without IS_DEBUG.
 */
public class DebugLog {

	public static void d(String tag, String msg) {
		// A build constant. The message string is still built by the caller.
		if (BuildConfig.IS_DEBUG) {
			Log.d(tag, msg);
		}
	}
}
