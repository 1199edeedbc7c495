package com.privavo.doctor.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

/**
 * Base of the main screen's tabs: the shared session, the inflated view kept across
 * onCreateView calls, and refresh(), which MainActivity calls when the tab is selected again.
 */
public class BaseFragment extends Fragment {

	protected View rootView;
	protected Session session = Session.getSession();

	/**
	 * Sets the top bar title (include_top in rootView); a non-null listener makes it clickable.
	 */
	public void setTitle(String title, View.OnClickListener onTitleClick) {
		// Only after rootView is inflated; before that this throws a NullPointerException.
		TextView titleView = (TextView) rootView.findViewById(R.id.top_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		titleView.setOnClickListener(onTitleClick);
		// A null listener alone would leave the title clickable; this turns it off.
		titleView.setClickable(onTitleClick != null);
	}

	/**
	 * Reloads the tab's data; nothing by default.
	 */
	public void refresh() {
	}
}
