/*
 * Shows four lifestyle fields of a LifeHabit in text views. The object comes either from the
 * shared session under "life_habit" when the view is created, or later through setData. Any field
 * that is null or empty shows a fixed placeholder instead.
 */
package com.privavo.doctor.ui.msg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavo.doctor.ui.models.LifeHabit;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

public class LifeHabitFragment extends Fragment {
	private TextView tv_sport_tool;
	private TextView tv_sport_times;
	private TextView tv_smoke;
	private TextView tv_drink;
	private View view;
	public Session session = Session.getSession();
	private LifeHabit lifeHabit;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_lifehabit, null);
		init();
		return view;
	}

	public void init() {
		tv_sport_tool = (TextView) view.findViewById(R.id.tv_sport_tool);
		tv_sport_times = (TextView) view.findViewById(R.id.tv_sport_times);
		tv_smoke = (TextView) view.findViewById(R.id.tv_smoke);
		tv_drink = (TextView) view.findViewById(R.id.tv_drink);
		// The session is read only once, at view creation, and setData can replace the object
		// afterwards.
		if (session.get("life_habit") != null) {
			lifeHabit = (LifeHabit) session.get("life_habit");
		}

		setView();
	}

	/**
	 * setView writes to the text views, so this must run after onCreateView has bound them through
	 * init. Before that the fields are null and setText throws a NullPointerException.
	 */
	public void setData(LifeHabit lifeHabit) {
		this.lifeHabit = lifeHabit;
		setView();
	}

	/**
	 * A null lifeHabit sets all four views to the placeholder. Otherwise each field is tested on
	 * its own for both null and zero length.
	 */
	public void setView() {
		if (lifeHabit == null) {
			tv_sport_tool.setText("未设置");
			tv_smoke.setText("未设置");
			tv_drink.setText("未设置");
			tv_sport_times.setText("未设置");
		} else {
			if (lifeHabit.getSport() != null && lifeHabit.getSport().length() > 0) {
				tv_sport_tool.setText(lifeHabit.getSport());
			} else {
				tv_sport_tool.setText("未设置");
			}
			if (lifeHabit.getSmoke() != null && lifeHabit.getSmoke().length() > 0) {
				tv_smoke.setText(lifeHabit.getSmoke());
			} else {
				tv_smoke.setText("未设置");
			}
			if (lifeHabit.getDrink() != null && lifeHabit.getDrink().length() > 0) {
				tv_drink.setText(lifeHabit.getDrink());
			} else {
				tv_drink.setText("未设置");
			}
			if (lifeHabit.getSport_frequency() != null
					&& lifeHabit.getSport_frequency().length() > 0) {
				// A frequency of "3" is shown with the fixed suffix appended, as "3/周". An empty
				// value gets the placeholder without the suffix.
				tv_sport_times.setText(lifeHabit.getSport_frequency()+"/周");
			} else {
				tv_sport_times.setText("未设置");
			}

		}
	}
}
