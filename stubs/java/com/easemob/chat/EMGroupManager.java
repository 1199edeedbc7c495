// Stand-in for the IM SDK's group manager (com.easemob.chat.EMGroupManager); the app has no group features.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Groups are not used by the app, so there is nothing to load. */
	public void loadAllGroups() {
	}
}
