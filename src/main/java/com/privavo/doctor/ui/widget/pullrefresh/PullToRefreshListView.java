/*
 * Puts a ListView under PullToRefreshBase's header and listens to the list's own scrolling.
 * Pull-down readiness is judged from where the first row sits. When setScrollLoadEnabled(true) has
 * added a footer, onScroll sets it to REFRESHING and calls onPullUpToRefresh as the last data row
 * comes into view. The footer stays that way until onPullUpRefreshComplete sets it back by
 * hasMoreData.
 */
package com.privavo.doctor.ui.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.privavo.doctor.ui.widget.pullrefresh.ILoadingLayout.State;

/**
 * A ListView with pull-down refresh; with scroll loading on, showing the last row while more data exists starts a
 * pull-up refresh, shown by a footer until onPullUpRefreshComplete.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	private LoadingLayout footer;
	private boolean hasMoreData = true;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// This listener is the only thing that triggers loading more, so scroll loading depends on
		// it.
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		// Ready when the list is empty or its first row sits at the top padding. Example: first
		// visible position 0 with top 0 and padding 0 is ready; after scrolling a few pixels the
		// top is negative and it is not.
		return lv.getChildCount() == 0
				|| lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	/** Pull-up dragging is not offered; more is loaded by scrolling to the end (setScrollLoadEnabled). */
	public void setPullLoadEnabled(boolean enabled) {
	}

	public void setScrollLoadEnabled(boolean enabled) {
		if (enabled && footer == null) {
			footer = new LoadingLayout(getContext(), false);
			// Added as a non-selectable footer, so tapping it is no item click. Being a list item,
			// it is counted in totalItemCount.
			getRefreshableView().addFooterView(footer, null, false);
		} else if (!enabled && footer != null) {
			getRefreshableView().removeFooterView(footer);
			footer = null;
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		// During a load the footer is left as it is; onPullUpRefreshComplete applies the stored
		// flag afterwards.
		if (footer != null && footer.getState() != State.REFRESHING)
			footer.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
	}

	public void onPullUpRefreshComplete() {
		if (footer != null)
			footer.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Footers are subtracted so loading starts at the last data row. Example: 20 rows plus the
		// footer give 21 items and rows = 20; firstVisibleItem 12 with 8 visible gives 20 >= 20,
		// which triggers.
		int rows = totalItemCount - ((ListView) view).getFooterViewsCount();
		// The guards keep it from loading with no rows or no listener, during a pull-down refresh,
		// or a second time while the footer already shows REFRESHING.
		if (footer != null && hasMoreData && refreshListener != null && rows > 0 && !isPullRefreshing()
				&& footer.getState() != State.REFRESHING && firstVisibleItem + visibleItemCount >= rows) {
			footer.setState(State.REFRESHING);
			refreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
