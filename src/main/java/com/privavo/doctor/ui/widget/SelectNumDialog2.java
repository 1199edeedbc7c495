/*
 * A dialog with three number wheels for year, month and day, seeded with the values passed to a
 * constructor or to setContent. onCreate builds the wheels: years run from the current year back
 * 120 years, months from 1 to 12, and the day range is sized to the seeded month. Changing the
 * year or month wheel recomputes the day maximum. Confirm passes {year, month, day} to
 * OnResult.setTime and close calls OnResult.close; both then dismiss. setTitle and setContent only
 * store values, so they take effect only if called before onCreate runs on first show.
 */
package com.privavo.doctor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvidor.doctor.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.simonvt.numberpicker.NumberPicker;

public class SelectNumDialog2 extends Dialog {

	TextView title, btn_close, btn_yes;
	NumberPicker select_year, select_month, select_date;
	Context context;
	Calendar localCalendar;


	OnResult onResult;

	String _title;

	/**
	 * Month is 1-based (1 to 12), matching the month wheel's range.
	 */
	int _year,_month,_date;

	public SelectNumDialog2(Context context,int year,int month,int date) {
		super(context, R.style.Dialog);
		
		this.context = context;
		this._year = year;
		this._month = month;
		this._date = date;
	}

	public SelectNumDialog2(Context context, int theme,int year,int month,int date) {
		super(context, theme);
		this.context = context;
		this._year = year;
		this._month = month;
		this._date = date;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_num2);
		title = (TextView) findViewById(R.id.warning_title);
		btn_close = (TextView) findViewById(R.id.btn_close);
		btn_yes = (TextView) findViewById(R.id.btn_yes);
		select_year= (NumberPicker) findViewById(R.id.select_year);
		select_month= (NumberPicker) findViewById(R.id.select_month);
		select_date= (NumberPicker) findViewById(R.id.select_day);
		// The current year in the default time zone sets the top of the year wheel.
		localCalendar = Calendar.getInstance(TimeZone.getDefault());
		select_year.setMaxValue(localCalendar.get(Calendar.YEAR));
		select_year.setMinValue(localCalendar.get(Calendar.YEAR)-120);
		select_year.setValue(_year);
		select_month.setMaxValue(12);
		select_month.setMinValue(1);
		select_month.setValue(_month);
		// GregorianCalendar months are 0-based, hence the minus one; a seeded month of 4 gives a
		// 30-day maximum.
		select_date.setMaxValue(new GregorianCalendar(getYearValue(), getMonthValue() - 1, 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH));
		select_date.setMinValue(1);
		select_date.setValue(_date);
		select_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// February gets 29 days when the year is divisible by 4, otherwise 28; months 4,
				// 6, 9 and 11 get 30, and the rest get 31.
				int thisMonth = getMonthValue();
				if (thisMonth == 2) {
					int thisYear = getYearValue();
					if (thisYear % 4 == 0) {
						select_date.setMaxValue(29);
					} else {
						select_date.setMaxValue(28);
					}
				} else {
					if (thisMonth == 4 || thisMonth == 6 || thisMonth == 9
							|| thisMonth == 11) {
						select_date.setMaxValue(30);
					} else {
						select_date.setMaxValue(31);
					}
				}
			}
		});
		// The same rule is repeated here because a change on either wheel can change the number of
		// days.
		select_month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				int thisMonth = getMonthValue();
				if (thisMonth == 2) {
					int thisYear = getYearValue();
					if (thisYear % 4 == 0) {
						select_date.setMaxValue(29);
					} else {
						select_date.setMaxValue(28);
					}
				} else {
					if (thisMonth == 4 || thisMonth == 6 || thisMonth == 9
							|| thisMonth == 11) {
						select_date.setMaxValue(30);
					} else {
						select_date.setMaxValue(31);
					}
				}
			}
		});
		// The title is applied only if setTitle was called before the dialog was first shown.
		if (_title != null) {
			title.setText(_title);
		}
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (onResult != null) {
					onResult.close();
				}
				dismiss();
			}
		});

		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (onResult != null) {
					// The order is year, month, day; SelectDateTimeView reads them as time[0],
					// time[1] and time[2].
					int[] value = new int[]{getYearValue(),getMonthValue(),getDayValue()};
					onResult.setTime(value);
				}
				dismiss();
			}
		});

	}

	public void setTitle(String title) {
		_title = title;
	}
	
	public void setContent(int year,int month,int day){
		_year = year;
		_month = month;
		_date = day;
	}

	private int getDayValue() {
		return select_date.getValue();
	}

	private int getMonthValue() {		
		return select_month.getValue();
	}

	/**
	 * Reads the wheel directly, so it works only after onCreate has built the wheels.
	 */
	public int getYearValue() {
		return select_year.getValue();
	}

	public interface OnResult {
		public void setTime(int[] time);
		
		public void close();
	}

	public void setOnResult(OnResult onResult) {
		this.onResult = onResult;
	}

	
}
