/*
 * A compound title bar: each constructor inflates the include_top layout into this LinearLayout
 * and caches its left image, centre title and right text views. The public setters then fill,
 * show, hide or attach click listeners to those three views, so every setter relies on initView
 * having already run, which both constructors do before returning.
 */
package com.privavo.doctor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvidor.doctor.R;

@SuppressWarnings("unused")
public class NavigationBar extends LinearLayout {
	/**
	 * Kept so initView can reach the layout inflater service through the same context the view was
	 * built with.
	 */
	private Context mContext;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();

	}

	public NavigationBar(Context context) {
		super(context);
		mContext = context;
		initView();

	}

	private ImageView leftButton;

	private TextView activityTitle, rightTextView;

	/**
	 * Inflating with this as the root attaches the layout's children directly to the bar; the
	 * findViewById lookups must come after the inflate or they would find nothing.
	 */
	private void initView() {
		((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_top,
				this);
		leftButton = (ImageView) findViewById(R.id.left_image);
		activityTitle = (TextView) findViewById(R.id.top_title);
		rightTextView = (TextView) findViewById(R.id.right_text);
	}

	public void setTitle(CharSequence title) {
		activityTitle.setVisibility(View.VISIBLE);
		activityTitle.setText(title);
	}

	public void setRightText(CharSequence text) {
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(text);
	}

	/**
	 * Same as the CharSequence form, but the text comes from a string resource id.
	 */
	public void setTitle(int resId) {
		activityTitle.setVisibility(View.VISIBLE);
		activityTitle.setText(resId);
	}

	public void setLeftButton(int resId) {
		leftButton.setImageResource(resId);
		leftButton.setVisibility(View.VISIBLE);
		
	}

	public void setLeftButtonClickedListener(View.OnClickListener clickListener) {
		leftButton.setOnClickListener(clickListener);
	}

	/**
	 * INVISIBLE rather than GONE, so a hidden button still keeps its layout space.
	 */
	public void setLeftButtonVisibility(boolean isDisplay) {
		leftButton.setVisibility(isDisplay ? View.VISIBLE : View.INVISIBLE);
	}

	public void setRightButtonVisibility(boolean isDisplay) {
		rightTextView.setVisibility(isDisplay ? View.VISIBLE : View.INVISIBLE);
	}

	public void setRightTextViewOnClickListener(View.OnClickListener listener) {
		rightTextView.setOnClickListener(listener);
	}

	/**
	 * Shows the right text, sets its words and attaches the listener in a single call.
	 */
	public void setRightTextViewOnClickListener(String text, View.OnClickListener listener) {
		rightTextView.setVisibility(VISIBLE);
		rightTextView.setText(text);
		rightTextView.setOnClickListener(listener);
	}
}
