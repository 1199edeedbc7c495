package com.privavo.doctor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid inside a scrolling list: it takes the height of all its rows instead of scrolling.
 */
public class CheckReportGridView extends GridView {

	public CheckReportGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size makes GridView measure every row. MAX_VALUE >> 2 fits in
		// the 30 size bits that MeasureSpec leaves beside its mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
