package com.easemob.chatuidemo;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up the IM client, logs it out, and routes chat messages carrying a "jump_code" attribute to the screen
 * registered for that code.
 */
public class ChatManager {
	/**
	 * Written by initialize and null until then.
	 */
	public static String url_domain;
	private static final ChatManager instance = new ChatManager();
	/**
	 * One screen per jump code; registering a code again replaces the screen it had.
	 */
	private final Map<Integer, Class<?>> jumps = new HashMap<Integer, Class<?>>();

	public static ChatManager getInstance() {
		return instance;
	}

	public void initialize(Context context, String urlDomain) {
		url_domain = urlDomain;
		EMChatManager.setServerUrl(urlDomain);
	}

	public void setJumpToActivity(int code, Class<?> activity) {
		jumps.put(code, activity);
	}

	/**
	 * Opens the screen registered for message's jump_code with extras patient_id (the message's own, else
	 * patientId) and hx_username; returns false when the message has no registered code.
	 */
	public boolean jump(Context context, EMMessage message, String patientId, String hxUsername) {
		// A message without jump_code reads as 0, so it opens a screen only if code 0 was
		// registered.
		Class<?> target = jumps.get(message.getIntAttribute("jump_code", 0));
		if (target == null)
			return false;
		Intent intent = new Intent(context, target);
		intent.putExtra("patient_id", message.getStringAttribute("patient_id", patientId));
		intent.putExtra("hx_username", hxUsername);
		context.startActivity(intent);
		return true;
	}

	public void logout() {
		logout(null);
	}

	/** callback may be null; it is called on the main thread. */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}
}
