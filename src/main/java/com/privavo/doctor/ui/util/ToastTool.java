/*
 * Toasts are shown either with DoctorApplication.applicationContext (the static methods) or with
 * the context given to the constructor (showMessage). Both routes end in show, which decides by
 * the calling thread whether to show at once or to post to the main looper.
 */
package com.privavo.doctor.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.privavo.doctor.DoctorApplication;

/**
 * Toasts that may be shown from any thread; the static ones use the application context.
 */
public class ToastTool {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private Context context;

	public ToastTool(Context context) {
		this.context = context;
	}

	public static void showToast(String text) {
		show(DoctorApplication.applicationContext, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(int resId) {
		showToast(DoctorApplication.applicationContext.getString(resId));
	}

	/**
	 * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
	 */
	public void showMessage(String text, int duration) {
		show(context, text, duration);
	}

	private static void show(final Context context, final String text, final int duration) {
		// A toast must be made on a thread with a Looper. On the main thread it is made at once;
		// elsewhere it is posted to the shared main-looper handler, so the call returns before the
		// toast appears.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}
}
