/*
 * A daily step-count record that stores its day as a yyyy-MM-dd string and parses it back to a
 * Date on each read. It reports steps as its sport amount, has no start time, and has a fixed id.
 */
package com.privavo.doctor.sport;

import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.ui.util.TimeUtil;
import com.valvidor.doctor.R;

import java.util.Date;

import org.joda.time.DateTime;

public class PedometerRecord extends SportBaseRecord{
	private String date;
	private int steps;
	private int duration;
	private float distance;
	private Date last_update;


	public String getName() {
		return DoctorApplication.getInstance().getString(R.string.pedometer);
	}
	public Date getBeginDateTime() {
		// Callers must handle null here, because the record holds only a day and no start time.
		return null;
	}
	@Override
	public Date getDate() {
		return TimeUtil.formatStringToTimeOfYMD(date).toDate();
	}

	public void setDate(Date date) {
		// Only the yyyy-MM-dd part is kept, so the time of day in the given Date is dropped.
		this.date = new DateTime(date).toString("yyyy-MM-dd");
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Date getLast_update() {
		return last_update;
	}

	public void setLast_update(Date last_update) {
		this.last_update = last_update;
	}
	@Override
	public int getSportAmount() {
		return steps;
	}
	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	@Override
	public long getId() {
		// Every pedometer record returns -1, so ids cannot tell two of them apart.
		return -1;
	}

}
