package com.privavo.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privavo.doctor.sport.LoadMoreView;
import com.privavo.doctor.ui.discover.CatesActivity;
import com.privavo.doctor.ui.discover.WikiAdapter;
import com.privavo.doctor.ui.models.Wiki;
import com.privavo.doctor.ui.net.DataRequest;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.util.ToastTool;
import com.valvidor.doctor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发现界面: the knowledge list, a page at a time, filtered by the categories chosen in
 * CatesActivity.
 */
public class DiscoverFragment extends BaseFragment {

	private LoadMoreView moreView;
	private WikiAdapter adapter;
	private List<Wiki> wikis = new ArrayList<Wiki>();
	/** the last page shown */
	private int page;
	/** the filter from CatesActivity: 1 only my own, and the "id|id" categories (null: all) */
	private int onlyMe;
	private String cate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The kept view must leave its old parent first, or adding it to the new container throws.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_discover, container, false);
		setTitle("发现", null);
		// The tab has no back button.
		rootView.findViewById(R.id.left_image).setVisibility(View.GONE);
		TextView filter = (TextView) rootView.findViewById(R.id.right_text);
		filter.setText("筛选");
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCates();
			}
		});
		moreView = new LoadMoreView(getActivity());
		// No footer action until a first page reports more pages.
		moreView.setState(LoadMoreView.NO_MORE);
		moreView.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page after the last one shown.
				moreView.setState(LoadMoreView.LOADING);
				loadWikis(page + 1);
			}
		});
		ListView wikiList = (ListView) rootView.findViewById(R.id.wiki_list);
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
	 * Page 1 replaces the list, a later page is added below it; after a failure the footer offers
	 * the page again.
	 */
	private void loadWikis(final int pageNo) {
		// Ten wikis per page.
		DataRequest.getWikis(pageNo, 10, onlyMe, cate, new OnResult() {
			@Override
			public void onResult(int code, String msg, Map<String, Object> data) {
				if (code != 200) {
					ToastTool.showToast(msg);
					// The list stays as it was; READY lets a tap request page + 1 again.
					moreView.setState(LoadMoreView.READY);
					return;
				}
				if (pageNo == 1) {
					// Page 1 replaces the list, so a refresh or a new filter starts over.
					wikis.clear();
				}
				wikis.addAll((List<Wiki>) data.get("wikis"));
				adapter.notifyDataSetChanged();
				// page advances only on success.
				page = pageNo;
				// numpages is the total: with 3 pages, page 2 leaves READY and page 3 NO_MORE.
				moreView.setState((Integer) data.get("numpages") > page ? LoadMoreView.READY : LoadMoreView.NO_MORE);
			}
		});
	}

	/**
	 * Puts the categories under "tocates" and opens the filter.
	 */
	private void openCates() {
		DataRequest.getWikiCates(new OnResult() {
			@Override
			public void onResult(int code, String msg, Map<String, Object> data) {
				if (code != 200) {
					ToastTool.showToast(msg);
					return;
				}
				// CatesActivity reads the categories from the session under this key.
				session.put("tocates", data.get("cates"));
				// Request code 0; onActivityResult looks only at the result code.
				startActivityForResult(new Intent(getActivity(), CatesActivity.class), 0);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CatesActivity answers with result code 100
		if (resultCode == 100) {
			onlyMe = data.getIntExtra("only_me", 0);
			cate = data.getStringExtra("cate");
			page = 0; // a failed reload offers page 1 again
			loadWikis(1);
		}
	}
}
