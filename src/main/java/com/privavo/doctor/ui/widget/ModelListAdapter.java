package com.privavo.doctor.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of models, each row the item view ModelItemViewFactory makes for it.
 */
public class ModelListAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> data = new ArrayList<T>();

	public ModelListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<T> list) {
		// The list is copied, so later changes to the caller's list reach the adapter only through
		// another setData.
		data = new ArrayList<T>(list);
		notifyDataSetChanged();
	}

	public void addData(List<T> list) {
		// Appends to the adapter's own copy; the list passed in is not kept.
		data.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever rows are inserted or removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T model = data.get(position);
		// every row of one list shows the same model type, so a recycled row fits
		BaseItemView<T> view = convertView != null ? (BaseItemView<T>) convertView
				: ModelItemViewFactory.getCurrentModelItemViewInstance(context, model);
		// Every row is rebound, recycled ones included, so a row never keeps showing its previous
		// model.
		view.setModel(model);
		return view;
	}
}
