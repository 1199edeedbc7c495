package com.privavo.doctor.ui.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.privavo.doctor.ui.widget.pullrefresh.ILoadingLayout.State;

/**
 * A header loading layout above a refreshable view. Dragging down while the view shows its top pulls the header
 * out; releasing it past its full height starts a pull-down refresh, which lasts until onPullDownRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The header grows by one pixel per this many pixels dragged. */
	private static final float FRICTION = 2f;
	protected OnRefreshListener<T> refreshListener;
	private final LoadingLayout header;
	private final T refreshableView;
	private final int touchSlop;
	private boolean pullRefreshEnabled = true;
	private boolean dragging;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// A move shorter than this still counts as a tap or a list scroll, not as a pull.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new LoadingLayout(context, true);
		refreshableView = createRefreshableView(context, attrs);
		// The header starts at height 0, so it is hidden until setHeaderHeight grows it.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Height 0 with weight 1 gives the list all the remaining space.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so that a drag down pulls the header. */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public boolean isPullRefreshing() {
		return header.getState() == State.REFRESHING;
	}

	/** Starts a pull-down refresh after delayMillis as if the user had pulled (the header shows at once). */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// Runs on the UI thread after the delay. startRefreshing still does nothing if refresh is
		// off or already running at that moment.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		header.setState(State.RESET);
		setHeaderHeight(0);
	}

	private void startRefreshing() {
		// A refresh that is already running is not started again, and the listener is not called
		// twice.
		if (!pullRefreshEnabled || isPullRefreshing())
			return;
		header.setState(State.REFRESHING);
		// WRAP_CONTENT shows the whole header during the refresh, whatever height the drag had
		// reached.
		setHeaderHeight(LayoutParams.WRAP_CONTENT);
		if (refreshListener != null)
			refreshListener.onPullDownToRefresh(this);
	}

	private void setHeaderHeight(int height) {
		// The layout params are set when the header is added in the constructor, so they are never
		// null here.
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Steals the gesture from the list only once track sees a pull-down. Taps and normal
		// scrolls stay with the list, and during a refresh the list gets every touch.
		return pullRefreshEnabled && !isPullRefreshing() && track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pullRefreshEnabled || isPullRefreshing())
			return false;
		if (track(ev)) {
			// Example: a drag of 240 px gives pulled = 120. With a 100 px header this is ready to
			// refresh.
			float pulled = (ev.getY() - downY) / FRICTION;
			boolean ready = pulled > header.getContentSize();
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				// Dragging back above downY makes pulled negative, so it is clamped to 0.
				setHeaderHeight((int) Math.max(0, pulled));
				header.setState(ready ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				dragging = false;
				// The header is collapsed first; startRefreshing then reopens it at full height.
				onPullDownRefreshComplete();
				// A cancelled gesture never refreshes, even past the threshold.
				if (ready && ev.getAction() == MotionEvent.ACTION_UP)
					startRefreshing();
			}
		}
		// All events are consumed while enabled and idle, including a down that no child took.
		// This keeps the rest of that gesture coming here.
		return true;
	}

	/** Follows the gesture; returns whether it has become a pull-down. */
	private boolean track(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			// Each new gesture starts undecided.
			dragging = false;
		} else if (!dragging && ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Only a downward move beyond the slop, while the list shows its top, starts a drag.
			// Once started, it lasts until the next down or release.
			dragging = ev.getY() - downY > touchSlop && isReadyForPullDown();
		}
		return dragging;
	}
}
