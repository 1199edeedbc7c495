package com.privavo.doctor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A list row bound to one model; subclasses inflate their layout into it and show the model in
 * setModel.
 */
public class BaseItemView<T> extends LinearLayout {

	private T model;

	public BaseItemView(Context context) {
		super(context);
	}

	public BaseItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setModel(T model) {
		// Only stores the model. An override that binds views keeps this field current only if it
		// calls super.
		this.model = model;
	}
}
