/*
 * Holds one page of sport history: timed sport records, daily pedometer records, and the earlier
 * time point the next page starts from, which is null when nothing older remains.
 */
package com.privavo.doctor.sport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetSportRecordsResponse {
	private List<SportRecord> sport_records = new ArrayList<SportRecord>();
	private Date prev_time_point;
	private List<PedometerRecord> pedometer = new ArrayList<PedometerRecord>();

	public List<SportRecord> getSport_records() {
		return sport_records;
	}
	public Date getPrev_time_point() {
		return prev_time_point;
	}

	public List<PedometerRecord> getPedometer() {
		return pedometer;
	}
}
