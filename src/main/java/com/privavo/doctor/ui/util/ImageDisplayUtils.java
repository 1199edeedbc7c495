package com.privavo.doctor.ui.util;

import android.net.Uri;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows a remote image (full URL) in a Fresco view.
 */
public class ImageDisplayUtils {

	public static void display(SimpleDraweeView view, String url) {
		// url must be a full URL with a scheme. Uri.parse does not check it.
		view.setImageURI(Uri.parse(url));
	}

	public static void display(SimpleDraweeView view, String url, int placeholderResId) {
		// The placeholder stays set on the view for later images too.
		view.getHierarchy().setPlaceholderImage(placeholderResId);
		display(view, url);
	}

	/**
	 * radius in pixels for the corners.
	 */
	public static void displayRound(SimpleDraweeView view, String url, int radius) {
		// The rounding stays on the view's hierarchy for later display calls too.
		view.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius));
		display(view, url);
	}
}
