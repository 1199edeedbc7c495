// Stand-in for the IM SDK's connection listener (com.easemob.chat.ConnectionListener), written from DoctorApplication.
package com.easemob.chat;

/**
 * Connection events; the stand-in calls onConnected on the main thread after each successful login, and
 * onDisConnected with an error containing "conflict" once the account has logged in on another device.
 */
public interface ConnectionListener {
	void onConnected();

	void onDisConnected(String errorString);

	void onReConnecting();

	void onReConnected();

	void onConnecting(String progress);
}
