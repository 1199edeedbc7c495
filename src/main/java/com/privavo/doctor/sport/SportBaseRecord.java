/*
 * Common base for sport and pedometer entries shown together in one history list. It stores the
 * calories and declares accessors for name, start time, amount, id and day.
 */
package com.privavo.doctor.sport;

import com.privavo.doctor.DoctorApplication;
import com.valvidor.doctor.R;

import java.io.Serializable;
import java.util.Date;

public abstract class SportBaseRecord implements Serializable{
	public abstract String getName();
	public abstract Date getBeginDateTime();
	public abstract int getSportAmount();
	public abstract long getId();
	public abstract Date getDate();
	private int calories;
	public int getCalories() {
		return calories;
	}
	public void setCalories(int calories) {
		this.calories = calories;
	}
	
	public boolean isPedometer(){
		// Pedometer status comes from the display name matching the localized pedometer string,
		// not from the runtime class.
		return getName().equals(DoctorApplication.getInstance().getString(R.string.pedometer));
	}
}
