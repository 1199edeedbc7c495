package com.privavo.doctor.ui.util;

import com.privavo.doctor.SessionConfig;
import com.privavo.doctor.ui.models.User;

import java.util.HashMap;

/**
 * Process-wide store of values shared between screens (token, logged-in user, half-filled forms).
 */
public class Session extends HashMap<String, Object> {

	/**
	 * One map for the whole process. It is empty again after the process restarts, token included.
	 */
	private static final Session session = new Session();

	private Session() {
	}

	public static Session getSession() {
		return session;
	}

	public User getUser() {
		// Anything other than a User under that key fails the cast.
		return (User) get(SessionConfig.USER);
	}

	/**
	 * The registration form kept while the user goes back and forth between the register steps.
	 */
	public User getRegisterInfo() {
		return (User) get(SessionConfig.REGISTER_USER_INFO);
	}

	public void putRegisterInfo(User user) {
		put(SessionConfig.REGISTER_USER_INFO, user);
	}

	public void clearRegisterInfo() {
		// After this, getRegisterInfo gives null.
		remove(SessionConfig.REGISTER_USER_INFO);
	}
}
