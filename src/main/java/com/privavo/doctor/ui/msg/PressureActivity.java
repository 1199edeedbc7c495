/*
 * Lists one patient's blood pressure readings page by page in a pull-to-refresh expandable list,
 * with one group per date string. At creation it reads patient_id from the intent, attaches an
 * adapter over the parallel lists dates and values, and requests the first page. Each pull
 * requests the page after the current one. Both requests share onPressureResult, which appends the
 * returned page to both lists, expands every group, stores the paging fields from the response and
 * stops the refresh indicator.
 */
package com.privavo.doctor.ui.msg;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.privavo.doctor.ui.models.PressureValue;
import com.privavo.doctor.ui.net.DataRequest;
import com.privavo.doctor.ui.net.OnResult;
import com.valvidor.doctor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PressureActivity extends ExpandableListActivity {

	private ImageView back;
	private TextView title;
	private String patient_id;
	private PullToRefreshExpandableListView mPullRefreshListView;
	private ExpandableListView refreshableView;
    /**
     * Page number last stored from a response. The callback overwrites it with the server's "page"
     * value and lowers it by one when a page comes back empty.
     */
    private int page = 1;
    private int pagesize = 10;
    private int numpages = 0;
	/**
	 * values.get(i) holds the readings under dates.get(i). The adapter indexes both lists by group
	 * position, so they must always grow by the same number of entries.
	 */
	private List<List<PressureValue>> values;
	private List<String> dates;
	ExpandableListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pressure);
		init();
		setListener();
	}

	public void init() {
		patient_id = getIntent().getStringExtra("patient_id");

		back = (ImageView) findViewById(R.id.left_image);
		title = (TextView) findViewById(R.id.top_title);

		back.setOnClickListener(listener);
		title.setText("血压数据");

		mPullRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.pressure_list);
		refreshableView = mPullRefreshListView.getRefreshableView();
		// The list stays hidden until a 200 response arrives that carries a data map.
		mPullRefreshListView.setVisibility(View.INVISIBLE);
		// Passing null removes the default expand/collapse arrow from the group rows.
		refreshableView.setGroupIndicator(null);

		dates = new ArrayList<String>();
		values = new ArrayList<List<PressureValue>>();
		adapter = new ExpandableListViewAdapter();
		refreshableView.setAdapter(adapter);

		Log.d("患者id：", patient_id + ","+page+","+pagesize);
		DataRequest.getPressure(getResources(), patient_id, page, pagesize,
				onPressureResult);
	}

	public void setListener() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// Asks for page + 1 without changing page itself. page only advances when
						// the callback stores the server's value, so after page 1 loads, a pull
						// asks for 2, and on success page becomes 2.
						DataRequest.getPressure(getResources(),
								patient_id, page+1, pagesize,
								onPressureResult);
					}
				});
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * True until the first 200 response has been handled. It picks between the "no data" toast and
	 * the "no more data" toast.
	 */
	private boolean first=true;
	OnResult onPressureResult = new OnResult(){
	    @Override
	    public void onResult(int code, String msg, Map<String, Object> data) {
	    	if (code == 200) {
	    		if(data != null){
				mPullRefreshListView.setVisibility(View.VISIBLE);
	            // The casts expect Integer values under these keys. A missing key would unbox null
	            // and throw a NullPointerException.
	            page = (Integer)data.get("page");
	            pagesize = (Integer)data.get("pagesize");
	            numpages = (Integer)data.get("numpages");
				List<String> dateList = (List<String>) data.get("dates");
				List<List<PressureValue>> allValues = (List<List<PressureValue>>) data
						.get("allValues");
				// Appends only when both lists are present and non-empty. Otherwise nothing is
				// added and the empty-page toast is shown.
				if (dateList != null && allValues != null&&dateList.size()>0&&allValues.size()>0) {
					dates.addAll(dateList);
					values.addAll(allValues);
					adapter.notifyDataSetChanged();
					// Every group is expanded, including those from earlier pages, so all readings
					// stay open after an append.
					for (int i = 0; i < dates.size(); i++) {
						refreshableView.expandGroup(i);
					}
				}else{
					Toast.makeText(PressureActivity.this,
							first ? "没有血压数据" : "没有更多血压数据", Toast.LENGTH_SHORT)
							.show();
					// This runs after page was set from the response. If the server reports page 3
					// as empty, page becomes 2, and the next pull asks for 3 again.
					page=page-1;
				}
	    		}else{
	    			if(first){
	    				Toast.makeText(PressureActivity.this,
	    						"没有血压数据", Toast.LENGTH_SHORT)
	    						.show();
	    			}else{
	    				Toast.makeText(PressureActivity.this,
	    						"没有更多血压数据", Toast.LENGTH_SHORT)
	    						.show();
	    			}
	    		}
	    		// Cleared after any 200 response, including one with no data map.
	    		first=false;
				if(values.size()>0){
					// Selects the last group, which is the last date of the most recently appended
					// page.
					refreshableView.setSelectedGroup(values.size()-1);
				}
			} else {
				// For a non-200 code the server message is shown if there is one, otherwise the
				// numeric code.
				if (msg != null && msg.length() > 0) {
					Toast.makeText(PressureActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PressureActivity.this,
							"error code:" + code, Toast.LENGTH_SHORT)
							.show();
				}
			}
	    	// Runs on every path, so the pull indicator stops on errors as well as on success.
	    	mPullRefreshListView.onRefreshComplete();
	    }
		};

	/**
	 * View holder stored in a recycled row's tag so findViewById runs only when the row is first
	 * inflated.
	 */
	public class GroupHolder {
		public TextView tv_groupname;
	}

	public class ChildHolder {
		public TextView tv_high_pressure;
		public TextView tv_low_pressure;
		public TextView tv_heart_jump;
		public TextView tv_test_time;
	}

	/**
	 * Reads the activity's dates and values lists directly, so notifyDataSetChanged must follow
	 * each append for the list to redraw.
	 */
	private class ExpandableListViewAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;

		public ExpandableListViewAdapter() {
			inflater = LayoutInflater.from(PressureActivity.this);
		}

		@Override
		public int getGroupCount() {
			return dates.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on values having one entry per date, since the group position indexes values
			// directly.
			return values.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return dates.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return values.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every child reports id 0, and hasStableIds returns false.
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder;
			if (convertView == null) {
				groupHolder = new GroupHolder();

				convertView = inflater.inflate(R.layout.item_group, null);
				groupHolder.tv_groupname = (TextView) convertView
						.findViewById(R.id.tv_groupname);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.tv_groupname.setText(dates.get(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder;
			if (convertView == null) {
				childHolder = new ChildHolder();

				convertView = inflater.inflate(R.layout.item_child, null);
				childHolder.tv_high_pressure = (TextView) convertView
						.findViewById(R.id.tv_high_pressure);
				childHolder.tv_low_pressure = (TextView) convertView
						.findViewById(R.id.tv_low_pressure);
				childHolder.tv_heart_jump = (TextView) convertView
						.findViewById(R.id.tv_heart_jump);
				childHolder.tv_test_time = (TextView) convertView
						.findViewById(R.id.tv_test_time);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			PressureValue value = values.get(groupPosition).get(childPosition);
			// test_time is in seconds and is scaled to milliseconds. "kk" gives a 24-hour clock.
			String datetime = DateFormat
					.format("yyyy年MM月dd日  kk:mm",
							value.getTest_time() * 1000).toString();
			// Concatenating with "" turns each reading into text, so setText receives a
			// CharSequence.
			childHolder.tv_low_pressure.setText(value.getDiastolic_pressure()
					+ "");
			childHolder.tv_high_pressure.setText(value.getSystolic_pressure()
					+ "");
			childHolder.tv_heart_jump.setText(value.getHeart_rate() + "");
			childHolder.tv_test_time.setText(datetime);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children cannot be selected, so the reading rows are display-only.
			return false;
		}

	}

}
