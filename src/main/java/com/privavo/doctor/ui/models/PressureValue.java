/*
 * Holds one blood-pressure reading with every value stored as a string. The numeric getters parse
 * the string each time they are called.
 */
package com.privavo.doctor.ui.models;

public class PressureValue {

	/**
	 * The fields are public, so callers can read the raw strings without parsing.
	 */
	public String id;
	public String patient_name;
	public String systolic_pressure;
	public String diastolic_pressure;
	public String heart_rate;
	public String test_time;
	
	/**
	 * A null test_time reads as 0. A non-numeric string, here or in any other numeric getter,
	 * makes the parse throw NumberFormatException.
	 */
	public long getTest_time() {
		return test_time == null ? 0 : Long.parseLong(test_time);
	}
	public void setTest_time(String test_time) {
		this.test_time = test_time;
	}
	/**
	 * A null value reads as -1, as in the heart-rate, id and diastolic getters. The string "120"
	 * gives 120.
	 */
	public int getSystolic_pressure() {
		return systolic_pressure == null ? -1 : Integer.parseInt(systolic_pressure);
	}
	public void setSystolic_pressure(String systolic_pressure) {
		this.systolic_pressure = systolic_pressure;
	}
	public String getPatient_name() {
		return patient_name;
	}
	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}
	public int getHeart_rate() {
		return heart_rate == null ? -1 : Integer.parseInt(heart_rate);
	}
	public void setHeart_rate(String heart_rate) {
		this.heart_rate = heart_rate;
	}
	public int getId() {
		return id == null ? -1 : Integer.parseInt(id);
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getDiastolic_pressure() {
		return diastolic_pressure == null ? -1: Integer.parseInt(diastolic_pressure);
	}
	public void setDiastolic_pressure(String diastolic_pressure) {
		this.diastolic_pressure = diastolic_pressure;
	}
	
	
}
