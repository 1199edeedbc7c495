package com.privavo.doctor.ui.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while a request runs; a new one replaces the one showing.
 */
public class DialogFactory {

	private static ProgressDialog dialog;

	public static void showRequestDialog(Context context, String msg) {
		// Only one dialog is tracked, so the one showing is dismissed before the field is
		// replaced.
		hideRequestDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// Touching outside does not close it, but the back key still cancels it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void hideRequestDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// its window is already gone with the activity
			}
			dialog = null;
		}
	}
}
