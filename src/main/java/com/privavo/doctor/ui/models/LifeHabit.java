package com.privavo.doctor.ui.models;

/**
 * A patient's habits from the e-record, as text.
 */
public class LifeHabit {
	/**
	 * Kept as text and not parsed here.
	 */
	private String sport;//运动
	private String smoke;//吸烟
	private String drink;//饮酒
	private String sport_frequency;//运动频率

	public String getSport() {
		return sport;
	}

	public String getSmoke() {
		return smoke;
	}

	public String getDrink() {
		return drink;
	}

	public String getSport_frequency() {
		return sport_frequency;
	}
}
