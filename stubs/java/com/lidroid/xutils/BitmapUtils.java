// Stands in for xUtils' BitmapUtils: the app only constructs it.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
	public BitmapUtils(Context context) {
	}
}
