/*
 * Shows one day, starting from the current moment, with a back control, a forward control and a
 * centre area. Back moves one day earlier, forward moves one day later, and the centre opens a
 * SelectNumDialog2 year/month/day picker. Each change rewrites the text and reports the new
 * DateTime to the listener. The forward control starts hidden and is shown only while the shown
 * day is before today, so stepping forward stops at today. The picker opens only after setActivity
 * has supplied an Activity.
 */
package com.privavo.doctor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.doctor.ui.util.TimeUtil;
import com.valvidor.doctor.R;

import org.joda.time.DateTime;

public class SelectDateTimeView extends RelativeLayout implements
		View.OnClickListener {
	private Activity activity;
	private View reductionView;
	private View addView;
	private TextView datetimeTextView;
	private View centerView;
	/**
	 * A no-op default lets onClick report changes without a null check when no listener is
	 * registered.
	 */
	private OnDateTimeChangListener onDateTimeChangListener = new OnDateTimeChangListener() {
		@Override
		public void onDateTimeChanged(DateTime dateTime) {
		}
	};

	public void setOnDateTimeChangListener(
			OnDateTimeChangListener onDateTimeChangListener) {
		this.onDateTimeChangListener = onDateTimeChangListener;
	}

	/**
	 * Field initialisers run before the constructor body, so initView already sees this value when
	 * it formats the first text.
	 */
	private DateTime dateTime = DateTime.now();

	public SelectDateTimeView(Context context) {
		this(context, null);
	}

	public SelectDateTimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectDateTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
		datetimeTextView = (TextView) findViewById(R.id.tv_datetime);

	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private void initView() {
		((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_select_datetime, this, true);
		reductionView = findViewById(R.id.btn_reduction);
		addView = findViewById(R.id.btn_add);
		datetimeTextView = (TextView) findViewById(R.id.tv_datetime);
		centerView = findViewById(R.id.view_center);
		datetimeTextView.setText(TimeUtil
				.formatTimeToYearMonthDayString(dateTime));
		reductionView.setOnClickListener(this);
		addView.setOnClickListener(this);
		centerView.setOnClickListener(this);
		// Hidden at start because the first date shown is today.
		addView.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reduction:
			dateTime = dateTime.minusDays(1);

			datetimeTextView.setText(TimeUtil
					.formatTimeToYearMonthDayString(dateTime));
			onDateTimeChangListener.onDateTimeChanged(dateTime);
			addView.setVisibility(View.VISIBLE);
			break;
		// Without an Activity a click here does nothing.
		case R.id.view_center:
			if (activity != null) {
				SelectNumDialog2 dialog = new SelectNumDialog2(activity,
						dateTime.getYear(), dateTime.getMonthOfYear(),
						dateTime.getDayOfMonth());
				dialog.setTitle("选择日期");
				dialog.setOnResult(new SelectNumDialog2.OnResult() {

					@Override
					public void setTime(int[] time) {
						// Hour and minute are 0, so the pick means the start of that day; picking
						// today gives midnight, which is before now and is accepted.
						DateTime pickedDateTime = new DateTime(time[0],
								time[1], time[2], 0, 0);

						// A future day, such as tomorrow at 00:00, is after now and is rejected
						// with a toast, leaving the date unchanged.
						if (DateTime.now().isBefore(pickedDateTime)) {
							Toast.makeText(activity, "时间不在范围内",
									Toast.LENGTH_SHORT).show();
						} else {
							dateTime = pickedDateTime;
							// Dates are compared by their formatted day strings, so a pick on
							// today's date hides the forward control.
							if (DateTime.now().isAfter(dateTime)
									&& !TimeUtil.formatTimeToY_M_D(
											DateTime.now()).equals(
											TimeUtil.formatTimeToY_M_D(dateTime))) {
								addView.setVisibility(View.VISIBLE);
							} else {
								addView.setVisibility(View.GONE);
							}
							datetimeTextView.setText(TimeUtil
									.formatTimeToYearMonthDayString(dateTime));
							onDateTimeChangListener
									.onDateTimeChanged(dateTime);
						}

					}

					@Override
					public void close() {

					}
				});
				dialog.show();
			}
			break;
		case R.id.btn_add:
			dateTime = dateTime.plusDays(1);

			// Dates are compared as formatted day strings; once a forward step lands on today's
			// date, the forward control is hidden so it cannot pass today.
			if (TimeUtil.formatTimeToY_M_D(DateTime.now()).equals(
					TimeUtil.formatTimeToY_M_D(dateTime))) {
				addView.setVisibility(View.GONE);
			}
			datetimeTextView.setText(TimeUtil
					.formatTimeToYearMonthDayString(dateTime));
			onDateTimeChangListener.onDateTimeChanged(dateTime);

			break;
		}
	}

	public interface OnDateTimeChangListener {
		public void onDateTimeChanged(DateTime dateTime);
	}
}
