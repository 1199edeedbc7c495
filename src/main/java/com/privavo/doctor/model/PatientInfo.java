package com.privavo.doctor.model;

/**
 * A patient's profile as the patient-info answer gives it (patient_info). Values are kept as text,
 * so numbers and strings from the server both fit.
 */
public class PatientInfo {
	/**
	 * All four are text; parse before doing arithmetic on age or days.
	 */
	private String sex;
	private String age;
	private String service_days;//服务天数
	private String illness_history;//患病年数

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getService_days() {
		return service_days;
	}

	public String getIllness_history() {
		return illness_history;
	}
}
