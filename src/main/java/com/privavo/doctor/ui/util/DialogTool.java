package com.privavo.doctor.ui.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogTool {

	/**
	 * A message with a single 确定 button that closes it.
	 */
	public static void showMessage(Context context, String title, String msg) {
		// The dialog can still be cancelled with back, and nothing runs on close.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
