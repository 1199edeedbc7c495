package com.privavo.doctor.ui.models;

/**
 * One album picture; url and thumb_url are relative to the server domain, add_time in seconds.
 */
public class Photo {
	private long id;
	private String url;
	private String thumb_url;
	/**
	 * Seconds, not milliseconds: multiply by 1000 for new Date(long), e.g. 1000 s is 1 000 000 ms.
	 */
	private long add_time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}
}
