/*
 * Picks an item view for a model: a CommentContent gets a CommentItemView, and anything else, null
 * included, gets a generic BaseItemView.
 */
package com.privavo.doctor.ui.widget;

import android.content.Context;

import com.privavo.doctor.protocol.CommentContent;
import com.privavo.doctor.ui.comment.CommentItemView;

public class ModelItemViewFactory {
	public static <T> BaseItemView getCurrentModelItemViewInstance(Context context,
			T model) {
		
		if(model instanceof CommentContent){
			return new CommentItemView(context);
		}
		
		return new BaseItemView<T>(context);

	}
}
