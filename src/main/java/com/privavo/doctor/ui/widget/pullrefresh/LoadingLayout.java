/*
 * Serves as the header or the footer of the pull-to-refresh widgets, choosing layout and view ids
 * by the header flag. Its natural height is measured once in the constructor and kept as
 * contentSize, which the pull logic compares with the drag distance. setState maps each state to a
 * hint string or to none and shows or hides the content to match.
 */
package com.privavo.doctor.ui.widget.pullrefresh;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvidor.doctor.R;

/**
 * The pull-down header (pull_to_refresh_header) or the load-more footer (pull_to_load_footer): a hint text and a
 * progress bar that follow the state. The footer shows nothing while idle.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private final boolean header;
	private final View content;
	private final TextView hint;
	private final View progress;
	private final int contentSize;
	private State state = State.NONE;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		this.header = header;
		inflate(context, header ? R.layout.pull_to_refresh_header : R.layout.pull_to_load_footer, this);
		content = findViewById(header ? R.id.pull_to_refresh_header_content : R.id.pull_to_load_footer_content);
		hint = (TextView) findViewById(header ? R.id.pull_to_refresh_header_hint_textview
				: R.id.pull_to_load_footer_hint_textview);
		progress = findViewById(header ? R.id.pull_to_refresh_header_progressbar : R.id.pull_to_load_footer_progressbar);
		// measure(0, 0) passes UNSPECIFIED for both dimensions, so the height is the content's own
		// height before any parent lays it out; it is never measured again.
		measure(0, 0);
		contentSize = getMeasuredHeight();
		// Runs after the views are found, because setState uses content, hint and progress.
		setState(State.RESET);
	}

	@Override
	public int getContentSize() {
		return contentSize;
	}

	/**
	 * No scaling or animation follows the pull distance.
	 */
	@Override
	public void onPull(float scale) {
	}

	@Override
	public void setState(State state) {
		this.state = state;
		// A resource id of 0 means no text. For the footer in RESET or PULL_TO_REFRESH this gives
		// 0, so it is hidden; the header in those states shows the normal hint. REFRESHING,
		// NO_MORE_DATA and RELEASE_TO_REFRESH give a text to both.
		int text = state == State.REFRESHING ? R.string.pull_to_refresh_header_hint_loading
				: state == State.NO_MORE_DATA ? R.string.pull_to_refresh_no_more_data
				: state == State.RELEASE_TO_REFRESH ? R.string.pull_to_refresh_header_hint_ready
				: header ? R.string.pull_to_refresh_header_hint_normal : 0;
		content.setVisibility(text == 0 ? GONE : VISIBLE);
		if (text != 0)
			hint.setText(text);
		// The progress bar is visible only in REFRESHING, so it also goes away on NO_MORE_DATA.
		progress.setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
	}

	@Override
	public State getState() {
		return state;
	}
}
