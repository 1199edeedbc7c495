package com.privavo.doctor.ui.util;

/** One chat history record of /is_api/api_get_hx_msg_history/ (Gson model). */
public class YJKMsg {
	public String hx_msgid;
	/**
	 * For location and image records this is itself JSON text, parsed again into YJKLocationMsg or
	 * YJKMsgImageInfo.
	 */
	public String msg_content;
	/** seconds */
	public long msg_time;
	public String from_hxuser;
	public String to_hxuser;
	/**
	 * Null when the record has no ext object.
	 */
	public MsgExt msg_ext;

	public static class MsgExt {
		/** 1 voice, 2 text, 3 image, 4 and 5 text without body, 6 location */
		public int msg_content_type;
	}
}
