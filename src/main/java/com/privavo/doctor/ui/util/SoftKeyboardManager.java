package com.privavo.doctor.ui.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard opened for the given view's window.
 */
public class SoftKeyboardManager {

	private View view;

	public SoftKeyboardManager(View view) {
		this.view = view;
	}

	public void hide() {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view must be attached to a window: a detached view has no window token, and then
		// nothing is hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
