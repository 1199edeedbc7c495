/*
 * Shows a paged, searchable list of the doctor's patients. onCreateView inflates the layout once
 * and adds a LoadMoreView footer, and onActivityCreated then builds a NetJSONAdapter. The adapter
 * posts the bearer token, page and page size, reads rows from data.patient_info_list and binds
 * each JSON field to a row view, turning avatar values into image addresses. After every load, the
 * success callback compares numpages with page to set the footer state and dismisses any progress
 * dialog. A footer tap asks for the next page, search and clear reset to page 1 with a new
 * "search" value, and tapping a row opens the patient's details with its id and full JSON.
 */
package com.privavo.doctor.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.sport.LoadMoreView;
import com.privavo.doctor.ui.models.User;
import com.privavo.doctor.ui.net.U;
import com.privavo.doctor.ui.patient.OverviewGlucoseActivity;
import com.privavo.doctor.ui.patient.PatientInfoActivity;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.widget.NavigationBar;
import com.privavo.doctor.utils.AdapterValueFix;
import com.valvidor.doctor.R;

import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

import org.json.JSONObject;

/**
 * 患者界面
 *
 */

public class PatientFragment extends BaseFragment {
	ListView patientList; // 患者列表
	EditText searchKey;
	ImageButton clearSearchBtn;
	Button searchBtn;
	/**
	 * Reused across onCreateView calls; views found here are used by onActivityCreated, which must
	 * run after it.
	 */
	protected View rootView; // 主布局界面

	private NavigationBar navigationBar;
	/**
	 * Created in onActivityCreated; doSearch, clearSearch, refresh and the footer click all use
	 * it.
	 */
	private NetJSONAdapter adapter;
	/**
	 * Non-null only while a dialog is showing; showDialog creates one only when it is null, so at
	 * most one is up, and the load callback dismisses and clears it.
	 */
	private ProgressDialog pd;
	/**
	 * page and numpages hold the values from the last response that had code 200.
	 */
	private int page;
	private int numpages;

	private LoadMoreView moreView;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView != null) {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView); // 删除子视图
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_patient, container,
					false);
			// Built with the application instance as its context, not the activity.
			moreView = new LoadMoreView(DoctorApplication.getInstance());
			// NO_MORE is the same state set when the last page is reached; the load callback
			// switches it to READY when more pages exist.
			moreView.setState(LoadMoreView.NO_MORE);

			patientList = (ListView) rootView.findViewById(R.id.patient_list);
			searchKey = (EditText) rootView.findViewById(R.id.input_key);
			clearSearchBtn = (ImageButton) rootView
					.findViewById(R.id.search_clear);
			searchBtn = (Button) rootView.findViewById(R.id.search_submit);
			navigationBar = (NavigationBar) rootView
					.findViewById(R.id.view_navigation_bar);
			patientList.setEmptyView(rootView.findViewById(R.id.tv_empty));
			// The footer takes the list position just after the last row, which the item click
			// handler filters out.
			patientList.addFooterView(moreView);
			navigationBar.setTitle("患者");
			navigationBar.setLeftButtonVisibility(false);
			// Read once on first inflation: the glucose-overview action is added only for a user
			// who is not in a doctor team.
			User user = Session.getSession().getUser();
			if(user != null){
				if(!user.isIn_doctorteam()){
					navigationBar.setRightTextViewOnClickListener("血糖总览",new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(getActivity(),OverviewGlucoseActivity.class);
							startActivity(intent);
						}
					});
				}
			}
			moreView.setListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The next page is requested first and the dialog is shown after; the load
					// callback dismisses it.
					adapter.showNext();
					showDialog();
				}
			});

		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)// 初始化NetJSONAdapter
	{
		super.onActivityCreated(savedInstanceState);

		Context context = getActivity().getApplicationContext();
		if (context != null) {
			// The shared IocContainer receives the application before the adapter is built and
			// used.
			IocContainer.getShare().initApplication(getActivity().getApplication());
			String url = U.getUrl(U.patient.doctor_get_patient_list);

			adapter = new MyNetJSONAdapter(url, context, R.layout.item_patient);
			// These parameters go with each request. pageParams names "page" as the field that
			// setPageNo and showNext change, so with a page size of 15 the second page asks for
			// rows 16 to 30.
			adapter.addparam("bearer_token", (String) session.get("bearer_token"));
			adapter.addparam("page", "1");
			adapter.addparam("pagesize", "15");
			adapter.pageParams = "page";
			// Each mapping pairs a JSON key with a row view id; the third argument gives a value
			// fixer for the patient name.
			adapter.addField("patient_name",Integer.valueOf(R.id.patient_name),AdapterValueFix.PATIENT_NAME);
			adapter.addField("age", Integer.valueOf(R.id.patient_age));
			adapter.addField("sex", Integer.valueOf(R.id.patient_sex));
			adapter.addField("diabetes_type",Integer.valueOf(R.id.patient_diabetes_type));

			adapter.addField(myFieldMap);
			// No caching, so every refresh or page request goes to the network.
			adapter.useCache(CachePolicy.POLICY_NOCACHE);
			adapter.fromWhat("data.patient_info_list");
			// The adapter shows no progress for the first load; the initial refresh below runs
			// without the fragment's dialog too.
			adapter.showProgressOnFrist(false);
			adapter.setOnLoadSuccess(myLoadSuccessCallBack);
			patientList.setAdapter(adapter);

			patientList.setOnItemClickListener(myOnItemClickListener);
			patientList.setOnScrollListener(new MyScrollListener(ImageLoader
					.getInstance(), true, true));
			adapter.refresh();

			/**
			 * 监听搜索框清除
			 */
			searchKey.addTextChangedListener(myTextWatcher);
		}

		/**
		 * 搜索按钮
		 */
		clearSearchBtn.setOnClickListener(onClickListener);
		searchBtn.setOnClickListener(onClickListener);
	}// onActivityCreated

	/**
	 * 按关键字搜索
	 */
	public void doSearch(View v) {
		// The key is trimmed, so "  Li " is sent as "Li"; the new "search" value replaces the old
		// one and paging restarts at 1.
		showDialog();
		String key = searchKey.getText().toString().trim();
		adapter.addparam("search", key);
		adapter.setPageNo(1);
		adapter.refresh();
	}

	/**
	 * 搜索框
	 */
	TextWatcher myTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear button shows only while the box holds text; emptying it hides the button
			// without running a search.
			if (s.length() > 0) {
				clearSearchBtn.setVisibility(View.VISIBLE);
			} else {
				clearSearchBtn.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.search_submit:
				doSearch(view);
				break;
			case R.id.search_clear:
				clearSearch(view);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Setting the text to "" also fires the watcher, which hides the clear button; an empty
	 * "search" is then sent from page 1.
	 */
	public void clearSearch(View v) {
		showDialog();
		searchKey.setText("");
		adapter.addparam("search", "");
		adapter.setPageNo(1);
		adapter.refresh();
	}

	/**
	 * Reloads from page 1 without a dialog and keeps whatever "search" value was last set.
	 */
	@Override
	public void refresh() {
		adapter.setPageNo(1);
		adapter.refresh();
	}
	AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Rows fill positions 0 to getCount()-1 and the footer sits at getCount(); with 15
			// rows a footer tap gives position 15 and is ignored here.
			if(position < adapter.getCount()){
				JSONObject obj =(JSONObject) adapter.getItem(position);
				Intent intent = new Intent(getActivity(),PatientInfoActivity.class);
				// optInt gives 0 when "patient_id" is missing.
				intent.putExtra("id", obj.optInt("patient_id"));
				intent.putExtra("obj", obj.toString());
				startActivity(intent);
			}
		}
	};

	/**
	 * The fixer returns either an address String or a Drawable; bindValue in MyNetJSONAdapter
	 * handles both.
	 */
	FieldMap myFieldMap = new FieldMap("avatar",
			Integer.valueOf(R.id.patient_avatar), "round") {
		@Override
		public Object fix(View itemV, Integer position, Object o, Object jo) {
			// A relative path longer than one character is turned into a full URL and a value that
			// already starts with "http" is kept; null or a one-character value falls through to the
			// default portrait.
			String icon_url = o == null ? null : String.valueOf(o);
			if (icon_url != null && icon_url.length() > 1) {
				try {
					// A value starting with "http" is kept as is; any other is passed to U.getUrl,
					// and an exception there falls through to the default portrait.
					icon_url = icon_url.startsWith("http") ? icon_url : U.getUrl(icon_url);
					return icon_url;
				} catch (Exception e) {
				}
			}
			return getResources().getDrawable(R.drawable.default_portrait);
		}
	};

	INetAdapter.LoadSuccessCallBack myLoadSuccessCallBack = new INetAdapter.LoadSuccessCallBack() {

		@Override
		public void callBack(Response response) {
			// READY is set first, so a failed or non-200 response leaves the footer tappable for
			// another try.
			moreView.setState(LoadMoreView.READY);
			if (response.isSuccess()) {
				JSONObject jobj = response.jSON();
				if (jobj != null && jobj.optInt("code") == 200) {

					JSONObject data = jobj.optJSONObject("data");
					numpages = data.optInt("numpages");
					page = data.optInt("page");
					Log.d("callBack","numpages:"+numpages+" page:"+page);
					// For example, numpages 3 and page 1 leaves READY, while page 3 of 3 sets
					// NO_MORE.
					if (numpages > page) {
						moreView.setState(LoadMoreView.READY);
					} else {
						moreView.setState(LoadMoreView.NO_MORE);
					}
				}
			}

			// Dismissed whatever the outcome, so the dialog never outlives a finished load.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
		}
	};

	private void showDialog() {
		if (pd == null) {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("请稍候...");
			pd.show();
		}
	}
	class MyScrollListener extends PauseOnScrollListener {

		private int visibleLastIndex = 0; // 最后的可视项索引
		private int visibleItemCount; // 当前窗口可见项总数

		public MyScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
				boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleLastIndex = firstVisibleItem + visibleItemCount;
		}
	}

	private class MyNetJSONAdapter extends NetJSONAdapter {
		/**
		 * Images are cached in memory and on disk and decoded as RGB_565, with two bytes per pixel
		 * instead of four for ARGB_8888. Corners are rounded by 10 pixels, and the default
		 * portrait shows while loading or for an empty address.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10))
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageForEmptyUri(R.drawable.default_portrait)
				.showImageOnLoading(R.drawable.default_portrait).build();

		public MyNetJSONAdapter(String api, Context c, int mResource) {
			super(api, c, mResource);
		}

		/**
		 * A null value leaves the view unchanged. An ImageView accepts a Drawable, Bitmap,
		 * resource Integer or address String, and a String goes through ImageLoader. A TextView
		 * gets the CharSequence or the value's toString. Any other view type is left alone.
		 */
		@Override
		public void bindValue(Integer position, View v, Object o, DisplayImageOptions options) {
			if (o != null) {
				// Only the local parameter is replaced, so a caller's null options falls back to
				// this adapter's options for this call alone.
				if(options == null){
					options = this.options;
				}
				if(v instanceof ImageView){
					ImageView imagev = (ImageView) v;
					if (o instanceof Drawable) {
						imagev.setImageDrawable((Drawable) o);
					} else if (o instanceof Bitmap) {
						imagev.setImageBitmap((Bitmap) o);
					} else if (o instanceof Integer) {
						imagev.setImageResource((Integer) o);
					} else if (o instanceof String) {
						String url = String.valueOf(o);
						Log.d("displayImage",url);
						ImageLoader.getInstance().displayImage(url, imagev,
								options);
					}
				}else if(v instanceof TextView){
					if (o instanceof CharSequence) {
						((TextView) v).setText((CharSequence) o);
					} else {
						((TextView) v).setText(o.toString());
					}
				}
			}
		}
	}
}
