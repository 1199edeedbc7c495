package com.privavo.doctor.ui.widget.pullrefresh;

public abstract interface ILoadingLayout {
	public enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated
		LOADING, NO_MORE_DATA, State
	}

	public abstract int getContentSize();

	public abstract void onPull(float scale);

	public abstract void setState(State state);

	public abstract State getState();
}
