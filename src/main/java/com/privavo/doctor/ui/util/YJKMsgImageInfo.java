package com.privavo.doctor.ui.util;

/** msg_content of an image history record; paths relative to the server domain (Gson model). */
public class YJKMsgImageInfo {
	/**
	 * Both paths are relative: prefix DoctorApplication.url_domain before loading them.
	 */
	public String img_url;
	public String thumbnail_url;
}
