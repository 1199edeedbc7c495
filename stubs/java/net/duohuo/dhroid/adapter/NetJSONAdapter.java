// Stands in for dhroid's NetJSONAdapter: a list adapter whose rows are the JSON objects of the array at
// fromWhat in the answer to a DhNet GET of url + params; refresh() loads page 1 and replaces the rows,
// showNext() loads the next page (param named by pageParams) and appends. Each row inflates layoutRes
// and binds every field through its fix() to bindValue().
package net.duohuo.dhroid.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NetJSONAdapter extends BaseAdapter implements INetAdapter {
	public String pageParams = "page";

	private final String url;
	private final Context context;
	private final int layoutRes;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private final List<FieldMap> fields = new ArrayList<FieldMap>();
	private final List<JSONObject> rows = new ArrayList<JSONObject>();
	private String fromWhat;
	private CachePolicy cachePolicy = CachePolicy.POLICY_NOCACHE;
	private boolean showProgressOnFrist = true;
	private boolean loaded;
	private LoadSuccessCallBack onLoadSuccess;
	private int pageNo = 1;

	public NetJSONAdapter(String url, Context context, int layoutRes) {
		this.url = url;
		this.context = context;
		this.layoutRes = layoutRes;
	}

	public void addparam(String name, Object value) {
		params.put(name, value);
	}

	public void addField(String key, Integer viewId, String type) {
		fields.add(new FieldMap(key, viewId, type));
	}

	public void addField(String key, Integer viewId) {
		fields.add(new FieldMap(key, viewId, null));
	}

	public void addField(FieldMap field) {
		fields.add(field);
	}

	public void useCache(CachePolicy cachePolicy) {
		this.cachePolicy = cachePolicy;
	}

	public void fromWhat(String path) {
		fromWhat = path;
	}

	/** Whether the first load shows a progress dialog (only when the context is an Activity). */
	public void showProgressOnFrist(boolean show) {
		showProgressOnFrist = show;
	}

	@Override
	public void setOnLoadSuccess(LoadSuccessCallBack callBack) {
		onLoadSuccess = callBack;
	}

	/** The page the next refresh/showNext counts from: showNext loads pageNo + 1. */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	@Override
	public void refresh() {
		load(1);
	}

	@Override
	public void showNext() {
		load(pageNo + 1);
	}

	private void load(final int page) {
		// Rows from this load replace everything from 'from' on (page 1: all of them); a cached answer
		// followed by the network one thus replaces itself instead of adding twice.
		final int from = page == 1 ? 0 : rows.size();
		DhNet net = new DhNet(url);
		for (Map.Entry<String, Object> e : params.entrySet()) net.addParam(e.getKey(), e.getValue());
		net.addParam(pageParams, page);
		net.useCache(cachePolicy);
		NetTask task = new NetTask(context) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				Object array = response.from(fromWhat);
				if (array instanceof JSONArray) {
					rows.subList(Math.min(from, rows.size()), rows.size()).clear();
					for (int i = 0; i < ((JSONArray) array).length(); i++) {
						JSONObject row = ((JSONArray) array).optJSONObject(i);
						if (row != null) rows.add(row);
					}
					pageNo = page;
					notifyDataSetChanged();
				}
				if (onLoadSuccess != null) onLoadSuccess.callBack(response);
			}
		};
		if (showProgressOnFrist && !loaded && context instanceof Activity) net.doGetInDialog(task);
		else net.doGet(task);
		loaded = true;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemV = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(layoutRes, parent, false);
		JSONObject row = rows.get(position);
		ValueFix valueFix = Ioc.get(ValueFix.class);
		for (FieldMap field : fields) {
			View v = itemV.findViewById(field.viewId);
			if (v == null) continue;
			Object value = row.opt(field.key);
			value = field.fix(itemV, position, value == JSONObject.NULL ? null : value, row);
			DisplayImageOptions options = v instanceof ImageView && valueFix != null
					? valueFix.imageOptions(String.valueOf(value)) : null;
			bindValue(position, v, value, options);
		}
		return itemV;
	}

	/** Shows value in v: an ImageView loads a URL with UIL, a TextView shows the text. */
	public void bindValue(Integer position, View v, Object value, DisplayImageOptions options) {
		if (v instanceof ImageView) {
			if (value instanceof String) ImageLoader.getInstance().displayImage((String) value, (ImageView) v, options);
		} else if (v instanceof TextView) {
			((TextView) v).setText(value == null ? "" : value.toString());
		}
	}
}
