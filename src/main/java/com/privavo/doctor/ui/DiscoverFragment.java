package com.privavo.doctor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.sport.LoadMoreView;
import com.privavo.doctor.ui.discover.CatesActivity;
import com.privavo.doctor.ui.discover.WikiAdapter;
import com.privavo.doctor.ui.models.Cate;
import com.privavo.doctor.ui.models.Wiki;
import com.privavo.doctor.ui.net.U;
import com.privavo.doctor.ui.util.JsonConverter;
import com.privavo.doctor.ui.util.ToastTool;
import com.valvidor.doctor.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现界面: the knowledge list, a page at a time, filtered by the categories chosen in
 * CatesActivity.
 */
public class DiscoverFragment extends BaseFragment {

	/** CatesActivity answers with this result code */
	public static final int RESULT_CATES = 100;
	private static final int REQUEST_CATES = 1;
	private static final String get_wiki_cates = "/is_api/get_wiki_cates/";
	private static final int PAGE_SIZE = 10;

	private ListView wikiList;
	private LoadMoreView moreView;
	private WikiAdapter adapter;
	private List<Wiki> wikis = new ArrayList<Wiki>();
	private List<Cate> cates;
	private int page;
	/** the filter from CatesActivity: 1 only my own, and the "id|id" categories (null: all) */
	private int onlyMe;
	private String cate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_discover, container, false);
		setTitle("发现", null);
		rootView.findViewById(R.id.left_image).setVisibility(View.GONE);
		TextView filter = (TextView) rootView.findViewById(R.id.right_text);
		filter.setVisibility(View.VISIBLE);
		filter.setText("筛选");
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCates();
			}
		});
		moreView = new LoadMoreView(getActivity());
		moreView.setStatue(LoadMoreView.NO_MORE);
		moreView.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreView.setStatue(LoadMoreView.LOADING);
				loadWikis(page + 1);
			}
		});
		wikiList = (ListView) rootView.findViewById(R.id.wiki_list);
		wikiList.addFooterView(moreView);
		adapter = new WikiAdapter(wikis);
		wikiList.setAdapter(adapter);
		loadWikis(1);
		return rootView;
	}

	@Override
	public void refresh() {
		loadWikis(1);
	}

	/**
	 * Asks for one page; page 1 replaces the list, a later page is added below it.
	 */
	private void loadWikis(final int pageNo) {
		RequestParams params = params();
		params.addBodyParameter("page", String.valueOf(pageNo));
		params.addBodyParameter("pagesize", String.valueOf(PAGE_SIZE));
		params.addBodyParameter("only_me", String.valueOf(onlyMe));
		if (cate != null) {
			params.addBodyParameter("cate", cate);
		}
		post(U.discover.get_wikis, params, new Callback() {
			@Override
			void onData(JSONObject data) {
				List<Wiki> list = JsonConverter.convertJsonToObject(data.optJSONArray("wikis").toString(),
						new TypeToken<List<Wiki>>() { }.getType());
				if (pageNo == 1) {
					wikis.clear();
				}
				wikis.addAll(list);
				adapter.notifyDataSetChanged();
				page = data.optInt("page", pageNo);
				moreView.setStatue(page < data.optInt("numpages") ? LoadMoreView.READY : LoadMoreView.NO_MORE);
			}

			@Override
			void onError() {
				// the footer offers the same page again
				if (pageNo > 1) {
					moreView.setStatue(LoadMoreView.READY);
				}
			}
		});
	}

	/**
	 * Puts the categories under "tocates" and opens the filter; they are fetched the first time,
	 * later the same list keeps the previous choice.
	 */
	private void openCates() {
		if (cates != null) {
			startCates();
			return;
		}
		post(get_wiki_cates, params(), new Callback() {
			@Override
			void onData(JSONObject data) {
				cates = JsonConverter.convertJsonToObject(data.optJSONArray("cates").toString(),
						new TypeToken<List<Cate>>() { }.getType());
				startCates();
			}
		});
	}

	private void startCates() {
		session.put("tocates", cates);
		startActivityForResult(new Intent(getActivity(), CatesActivity.class), REQUEST_CATES);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CATES && resultCode == RESULT_CATES && data != null) {
			onlyMe = data.getIntExtra("only_me", 0);
			cate = data.getStringExtra("cate");
			moreView.setStatue(LoadMoreView.NO_MORE);
			loadWikis(1);
		}
	}

	private RequestParams params() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("bearer_token", String.valueOf(session.get("bearer_token")));
		return params;
	}

	/**
	 * An answer's data on code 200; otherwise its message is shown.
	 */
	private abstract class Callback extends RequestCallBack<String> {
		abstract void onData(JSONObject data);

		void onError() {
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				if (json.optInt("code") == 200) {
					onData(json.getJSONObject("data"));
					return;
				}
				ToastTool.showToast(json.optString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				ToastTool.showToast(activity.getString(R.string.net_error));
			}
			onError();
		}

		@Override
		public void onFailure(HttpException e, String msg) {
			ToastTool.showToast(DoctorApplication.getInstance().getString(R.string.net_error));
			onError();
		}
	}

	private void post(String path, RequestParams params, Callback callback) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, DoctorApplication.url_domain + path, params, callback);
	}
}
