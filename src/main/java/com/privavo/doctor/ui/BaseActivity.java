package com.privavo.doctor.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.util.SharedPreferencesTool;
import com.privavo.doctor.ui.util.ToastTool;
import com.valvidor.doctor.R;

/**
 * Base of the app's screens: the shared session, preferences and toasts, and the top bar
 * (include_top: left_image, top_title, right_text) of the screen's own layout.
 */
public class BaseActivity extends FragmentActivity {

	protected Session session = Session.getSession();
	protected SharedPreferencesTool spt;
	protected ToastTool tt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// spt and tt exist only after this; subclasses must call super.onCreate before using them.
		spt = new SharedPreferencesTool(this);
		tt = new ToastTool(this);
	}

	/**
	 * Shows the title; a non-null listener makes it clickable.
	 */
	public void setTitle(String title, View.OnClickListener onTitleClick) {
		// The layout must include include_top and be set already, or findViewById returns null.
		TextView titleView = (TextView) findViewById(R.id.top_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		titleView.setOnClickListener(onTitleClick);
		// setOnClickListener turns clickable on but a null listener does not turn it off, so this
		// does.
		titleView.setClickable(onTitleClick != null);
	}

	public void setLeft(View.OnClickListener listener) {
		View left = findViewById(R.id.left_image);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(listener);
	}

	public void setRight(String text, View.OnClickListener listener) {
		TextView right = (TextView) findViewById(R.id.right_text);
		right.setVisibility(View.VISIBLE);
		right.setText(text);
		right.setOnClickListener(listener);
	}
}
