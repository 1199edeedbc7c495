/*
 * Expands or collapses a row by stepping its layout height between 0 and the full height recorded
 * the first time the row was handled. The heights are kept in a WeakHashMap keyed by view. At the
 * end of the animation, the visibility is set and the full height restored, so later layouts are
 * not left at 0.
 */
package com.privavo.doctor.sport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * Expands or collapses a row of a sticky-header list by animating its height.
 */
public class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {

	private static final int DURATION = 200;
	/** the height each row had before it was first collapsed */
	private final WeakHashMap<View, Integer> heights = new WeakHashMap<View, Integer>();

	@Override
	public void executeAnim(final View target, final int animType) {
		final boolean expand = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND;
		// A request matching the current state returns at once: expand on a visible view, or
		// collapse on a view that is not visible.
		if (expand == (target.getVisibility() == View.VISIBLE)) {
			return;
		}
		if (!heights.containsKey(target)) {
			// Recorded only once, so a view first seen with height 0 afterwards only has its
			// visibility toggled.
			heights.put(target, target.getHeight());
		}
		final int height = heights.get(target);
		final ViewGroup.LayoutParams lp = target.getLayoutParams();
		if (height == 0 || lp == null) {
			// never laid out: nothing to animate
			target.setVisibility(expand ? View.VISIBLE : View.GONE);
			return;
		}
		ValueAnimator animator = expand ? ValueAnimator.ofInt(0, height) : ValueAnimator.ofInt(height, 0);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				target.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				target.setVisibility(expand ? View.VISIBLE : View.GONE);
				lp.height = height;
				target.setLayoutParams(lp);
			}
		});
		// Made visible first so that the changing height is drawn in both directions.
		target.setVisibility(View.VISIBLE);
		animator.start();
	}
}
