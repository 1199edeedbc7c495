/*
 * Lists a patient's HbA1c readings, page by page, in a pull-to-refresh list that loads more when
 * pulled from its end. init requests the first page; each pull requests page + 1, and the shared
 * callback appends what arrives, updates the page counter and scrolls to the first new row. A
 * ViewHolder-based adapter shows each reading as a value with a percent sign and its date.
 */
package com.privavo.doctor.ui.msg;

import android.app.ListActivity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privavo.doctor.ui.models.HbAlcData;
import com.privavo.doctor.ui.net.DataRequest;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HbAlcActivity extends ListActivity {
	ListView listView;
	View devider;
	Session session = Session.getSession();
	TextView title;
	ImageView back;
	/**
	 * Number of the last page loaded; each result overwrites it with the server's "page".
	 */
	int page = 1;
	/**
	 * Readings requested per page.
	 */
	int pagesize = 5;
	LayoutInflater inflater;
	List<HbAlcData> datas;
	PullListViewAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	String patient_id;
	OnResult result = new OnResult() {

		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			if (code == 200) {
				// The page counter follows the server's answer, not the number that was asked for.
				page = (Integer) data.get("page");
				int numpages = (Integer) data.get("numpages");
				if (data.get("list") != null
						&& ((List<HbAlcData>) data.get("list")).size() > 0) {
					List<HbAlcData> list = (List<HbAlcData>) data.get("list");
					// Remembers the old row count so setSelection below jumps to the first new
					// row, e.g. with 5 rows shown and 5 more arriving, prePosition is 5 and the
					// list shows the sixth row.
					prePosition = datas.size();
					datas.addAll(list);
					adapter.notifyDataSetChanged();

				} else {
					// An empty first load means the patient has no readings; an empty later page
					// means no more data and steps page back, e.g. an empty answer for page 3
					// leaves page at 2, so the next pull asks for 3 again.
					if (first) {
						Toast.makeText(HbAlcActivity.this, "该患者没有糖化数据",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(HbAlcActivity.this, "没有更多数据",
								Toast.LENGTH_SHORT).show();
						page = page - 1;
					}
				}
				first = false;
			} else {
				Toast.makeText(HbAlcActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
			// Runs for success and failure alike, so the pull indicator stops either way.
			mPullRefreshListView.onRefreshComplete();
			listView.setSelection(prePosition);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hbalc);
		patient_id = this.getIntent().getStringExtra("patient_id");
		init();
	}

	public void init() {
		back = (ImageView) findViewById(R.id.left_image);
		title = (TextView) findViewById(R.id.top_title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();
		devider = findViewById(R.id.view_devider);

		title.setText("糖化血红蛋白");
		back.setOnClickListener(listener);
		// Only pulling up from the bottom triggers a load; there is no pull-down refresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Label showing the current date and time as the last update.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						DataRequest.getHbAlc(getResources(), patient_id,
								page + 1, pagesize, result);
					}
				});
		registerForContextMenu(listView);
		// The list and adapter exist before the first request so the callback can append to them.
		datas = new ArrayList<HbAlcData>();
		adapter = new PullListViewAdapter();
		listView.setAdapter(adapter);
		DataRequest.getHbAlc(getResources(), patient_id, page, pagesize, result);
	}

	/**
	 * Row to show after the next result; set to the old row count before new rows are added.
	 */
	public int prePosition = 0;
	/**
	 * True until the first 200 result, choosing which empty-list message is shown.
	 */
	public boolean first = true;

	/**
	 * 监听器
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_image:
				HbAlcActivity.this.finish();
				break;

			}
		}
	};

	public class PullListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(HbAlcActivity.this);

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when none is recycled and caches its two text views in the row's
			// tag, so recycled rows skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_hbalc, null);
				holder.tv_value = (TextView) convertView
						.findViewById(R.id.tv_hb_value);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_hb_date);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HbAlcData data = datas.get(position);
			// The value gets a percent sign, e.g. 6.5 shows as "6.5%".
			holder.tv_value.setText(data.getHbA1c().getValue() + "%");
			holder.tv_date.setText(data.getHbA1c().getDate());
			return convertView;
		}
	}

	/**
	 * Holds the two text views of one list row.
	 */
	public class ViewHolder {
		TextView tv_value;

		TextView tv_date;
	}

}
