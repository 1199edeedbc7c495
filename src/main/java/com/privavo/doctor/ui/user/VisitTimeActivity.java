/*
 * Shows a static visiting-time screen whose only action is the back image, which closes it.
 */
package com.privavo.doctor.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.doctor.ui.BaseActivity;
import com.valvidor.doctor.R;

public class VisitTimeActivity extends BaseActivity {
	TextView top_title;
	ImageView left_image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_time);
		init();
	}

	private void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		left_image = (ImageView) findViewById(R.id.left_image);
		top_title.setText("出诊时间");
		left_image.setOnClickListener(listener);

	}
	/**
	 * Finishes on any click, but it is attached only to the back image.
	 */
	View.OnClickListener listener =new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
