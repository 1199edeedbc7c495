/*
 * Shared string keys for chat connection broadcasts, list item names, message attributes and
 * intent extras, plus the back-press exit delay.
 */
package com.privavo.doctor;

public class Constant {
	public static final String ACCOUNT_REMOVED = "account_removed";
	/**
	 * Sent by the application when the chat connection drops for any reason other than a login
	 * conflict.
	 */
	public static final String ACTION_EMCHAT_ON_DISCONNECTED = "ACTION_EMCHAT_ON_DISCONNECTED";
	public static final String ACTION_EMCHAT_ON_CONFLICT = "ACTION_EMCHAT_ON_CONFLICT";
	public static String ACTION_EMCHAT_ON_CONNECTED = "ACTION_EMCHAT_ON_CONNECTED";

	public static final String GROUP_USERNAME = "item_groups";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

	/** easemob 消息附加属性 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

	public static final String EXTRA_DATA = "EXTRA_DATA";

	/** 再按一次退出的等待时间 */
	public static final long EXIT_APP_DELAY_MILLIS = 2000;
}
