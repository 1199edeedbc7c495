package com.privavo.doctor.ui.models;

/**
 * One check-report picture; both paths are relative to the server domain.
 */
public class CheckReport {
	private String url;
	private String thumb_url;

	public String getUrl() {
		return url;
	}

	public String getThumb_url() {
		return thumb_url;
	}
}
