package com.privavo.doctor.ui.models;

import java.util.HashMap;

/**
 * Maps a string key to UserGlucoseTTP values. The keys are not defined in this class.
 */
public class UserGlucoseDate {

	public HashMap<String,UserGlucoseTTP> ugs;
}
