package com.privavo.doctor.ui.models;

import java.util.HashMap;

/**
 * A patient's readings by day: ugs maps a day (yyyy-MM-dd) to that day's time-point values.
 */
public class UserGlucoseDate {

	public HashMap<String,UserGlucoseTTP> ugs;
}
