package com.privavo.doctor.ui.models;

/**
 * Blood-pressure targets; the pressures are text because they go straight to setText.
 */
public class PreTarget {
	private String systolic_pressure;//收缩压
	private String diastolic_pressure;//舒张压
	/**
	 * Stays null unless the answer holds heart_rate; check it before reading min or max.
	 */
	private Target.TargetDetail heart_rate;//心率 min-max

	public String getSystolic_pressure() {
		return systolic_pressure;
	}

	public String getDiastolic_pressure() {
		return diastolic_pressure;
	}

	public Target.TargetDetail getHeart_rate() {
		return heart_rate;
	}
}
