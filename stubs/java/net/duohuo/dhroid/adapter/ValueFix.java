// Stands in for dhroid's ValueFix: turns a row value into what is shown, by the field's type name, and
// gives the image options for an image URL.
package net.duohuo.dhroid.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public interface ValueFix {
	Object fix(Object value, String type);

	DisplayImageOptions imageOptions(String url);
}
