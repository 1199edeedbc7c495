package com.privavo.doctor.ui.util;

/** msg_content of a location history record (Gson model). */
public class YJKLocationMsg {
	/**
	 * Gson fills the fields by name, so the names must match the JSON keys. A missing lat or lng
	 * stays 0.0.
	 */
	public String addr;
	public double lat;
	public double lng;
}
