/*
 * A list footer that inflates a button and a notice text and switches them among three states. In
 * the ready state the button is enabled, while loading it is shown but disabled, and with no more
 * data the button is hidden behind the notice. Click handling is passed straight to the button.
 */
package com.privavo.doctor.sport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvidor.doctor.R;

public class LoadMoreView extends LinearLayout {
	public static final int READY = 1;
	public static final int LOADING = 2;
	public static final int NO_MORE = 3;

	private Context context;
	private Button moreButton;
	private TextView noMoreTextView;

	public LoadMoreView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Must run before setState or setListener, since both use the views found here.
	 */
	private void initView(){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_load_more, this);
		moreButton = (Button) findViewById(R.id.bt_more);
		noMoreTextView = (TextView) findViewById(R.id.tv_no_more);
	}

	/**
	 * Any value other than the three constants changes nothing; NO_MORE only swaps visibility, so
	 * the button keeps its last text and enabled flag.
	 */
	public void setState(int state){
		if (state == READY) {
			noMoreTextView.setVisibility(View.INVISIBLE);
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setText("加载更多");
			moreButton.setEnabled(true);
		} else if (state == LOADING) {
			noMoreTextView.setVisibility(View.INVISIBLE);
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setText("加载中...");
			moreButton.setEnabled(false);
		} else if (state == NO_MORE) {
			noMoreTextView.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.INVISIBLE);
		}
	}

	public void setListener(OnClickListener listener) {
		moreButton.setOnClickListener(listener);
	}
}
