package com.privavo.doctor.ui.models;

/**
 * One glucose reading of a time period; value_level 0 green, 1 yellow, 2 red (an index into
 * GlucoseDataView's colours).
 */
public class GlucoseValue {
	private float value;
	private int value_level;
	/**
	 * Starts as "" so a reading without a device field shows empty text, not null.
	 */
	private String test_device = "";

	public float getValue() {
		return value;
	}

	public int getValue_level() {
		return value_level;
	}

	public String getTest_device() {
		return test_device;
	}
}
