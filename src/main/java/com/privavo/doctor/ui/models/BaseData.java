package com.privavo.doctor.ui.models;

/**
 * A patient's body measurements from the e-record, as text.
 */
public class BaseData {
	/**
	 * Kept as text; parse before comparing or computing, e.g. height against weight.
	 */
	private String height;//身高
	private String weight;//体重
	private String waistline;//腰围
	private String hipline;//臀围
	private String max_weight;//最大体重

	public String getHeight() {
		return height;
	}

	public String getWeight() {
		return weight;
	}

	public String getWaistline() {
		return waistline;
	}

	public String getHipline() {
		return hipline;
	}

	public String getMax_weight() {
		return max_weight;
	}
}
