package com.privavo.doctor.sport;

import java.util.Date;

/**
 * One timed sport of a patient: name, begin_time, duration (minutes) and calories.
 */
public class SportRecord extends SportBaseRecord {
	private long id;
	private String name;
	private Date begin_time;
	/**
	 * Minutes; getSportAmount returns this as the amount.
	 */
	private int duration;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Date getBeginDateTime() {
		return begin_time;
	}

	@Override
	public int getSportAmount() {
		return duration;
	}

	@Override
	public long getId() {
		return id;
	}

	/**
	 * The day the record is grouped under: its begin time.
	 */
	@Override
	public Date getDate() {
		// The full date and time, not a midnight value; callers comparing days must drop the time.
		return begin_time;
	}

	public Date getBegin_time() {
		return begin_time;
	}

	public int getDuration() {
		return duration;
	}
}
