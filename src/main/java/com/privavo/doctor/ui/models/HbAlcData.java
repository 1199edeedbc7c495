/*
 * Server answer for one HbA1c record: an outer object whose only field nests the value and date,
 * both kept as text.
 */
package com.privavo.doctor.ui.models;

/**
 * One HbA1c record: {"hbA1c":{"value":..,"date":".."}}.
 */
public class HbAlcData {
	private HbA1c hbA1c;

	public HbA1c getHbA1c() {
		return hbA1c;
	}

	public static class HbA1c {
		private String value;//百分比数值
		private String date;

		public String getValue() {
			return value;
		}

		public String getDate() {
			return date;
		}
	}
}
