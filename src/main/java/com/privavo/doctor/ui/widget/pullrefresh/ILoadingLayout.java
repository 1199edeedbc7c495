/*
 * Defines the contract for a pull-to-refresh header or footer: its content size, pull progress and
 * current state.
 */
package com.privavo.doctor.ui.widget.pullrefresh;

public interface ILoadingLayout {
	public enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated
		LOADING, NO_MORE_DATA, State
	}

	int getContentSize();

	void onPull(float scale);

	void setState(State state);

	State getState();
}
