/*
 * Shows a patient's sport history page by page in an expandable list grouped by day. Each request
 * covers a window from beginTime to endTime. The first reply replaces the adapter's data and later
 * replies are appended. A reply that carries a previous time point moves the window back to end on
 * that day and makes the load-more footer ready, while a null point marks the end. A footer click
 * sends the next request.
 */
package com.privavo.doctor.sport;

import android.os.Bundle;
import android.view.View;

import com.privavo.doctor.Constant;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.SportRequest;
import com.privavo.doctor.ui.util.TimeUtil;
import com.privavo.doctor.ui.util.ToastTool;
import com.privavo.doctor.ui.widget.NavigationBar;
import com.valvidor.doctor.R;

import java.util.Date;
import java.util.Map;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SportHistoryActivity extends BaseActivity {
	public static final int REQUEST_CODE_UPDATE = 1;

	private String patientId;

	private LoadMoreView moreView;
	private ExpandableStickyListHeadersListView mListView;
	private View emptyView;
	private SportHistoryStickListHeaderBaseAdapter adapter;
	private boolean isFirstLoad = true;

	private DateTime beginTime;
	private DateTime endTime;
	private int numberOfDaysPerQuery = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_history);

		patientId = getIntent().getStringExtra("patient_id");

		initView();

		endTime = TimeUtil.todayEndTime();
		// If endTime falls on the 10th, minusDays(7) lands on the 3rd and withTimeAtStartOfDay
		// moves to its midnight, so the window covers the 3rd through the 10th.
		beginTime = endTime.minusDays(numberOfDaysPerQuery).withTimeAtStartOfDay();
		requestHistoryData();
	}

	private int currentUpdatePosition;


	private void requestHistoryData() {
		SportRequest.getSportRecords(patientId , beginTime, endTime,new OnResult() {
					@Override
					public void onResult(int code, String msg,
							Map<String, Object> extras) {
						if (code == 200) {
							GetSportRecordsResponse response = (GetSportRecordsResponse)extras.get(Constant.EXTRA_DATA);
							if(isFirstLoad)
								adapter.setData(response);
							else
							adapter.addData(response);

							// The empty notice follows the adapter's total rows, not this reply,
							// so an empty later page keeps earlier rows visible.
							emptyView.setVisibility(adapter.haveData()?View.GONE:View.VISIBLE);

							Date prevTimePoint = response.getPrev_time_point();
							if(prevTimePoint == null){
								moreView.setState(LoadMoreView.NO_MORE);
							}else{
								// The next window ends at the end of the day that holds
								// prevTimePoint and starts at midnight seven days before that.
								endTime = TimeUtil.endTimeOfDateTime(new DateTime(prevTimePoint));
								beginTime = endTime.minusDays(numberOfDaysPerQuery).withTimeAtStartOfDay();
								moreView.setState(LoadMoreView.READY);
							}

						} else {
							// On failure the footer offers the same window again.
							ToastTool.showToast(msg);
							moreView.setState(LoadMoreView.READY);
						}
						// This is cleared after failures too, so if the first request fails, a
						// later success appends instead of replacing; on empty maps both give the
						// same rows.
						isFirstLoad = false;
					}
				});
	}

	private void initView() {

		moreView = new LoadMoreView(getApplicationContext());
		// Starts as NO_MORE so no load-more button shows until the first reply says whether older
		// data exists.
		moreView.setState(LoadMoreView.NO_MORE);

		initNavigationBar();
		initListView();

		moreView.setListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Disabling the button while loading stops a second click from requesting the same
				// window again.
				moreView.setState(LoadMoreView.LOADING);
				requestHistoryData();
			}
		});
	}

	private void initListView() {
		emptyView = findViewById(R.id.tv_empty);
		mListView = (ExpandableStickyListHeadersListView) findViewById(R.id.list_view);
		mListView.setAnimExecutor(new AnimationExecutor());
		mListView.addFooterView(moreView);
		adapter = new SportHistoryStickListHeaderBaseAdapter(
				getApplicationContext());
		mListView.setAdapter(adapter);
		mListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header,
					int itemPosition, long headerId, boolean currentlySticky) {
				// The header id is the one the adapter gives each day, so a header click toggles
				// that whole day group.
				if (mListView.isHeaderCollapsed(headerId)) {
					mListView.expand(headerId);
				} else {
					mListView.collapse(headerId);
				}
			}
		});
	}

	private void initNavigationBar() {
		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.view_navigation_bar);
		navigationBar.setTitle(getString(R.string.sport_history));
		navigationBar.setRightButtonVisibility(false);
		navigationBar.setLeftButtonClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
