/*
 * Reads device and package facts: the Android ID, the app's versionName, the screen size in pixels
 * and manifest meta-data.
 */
package com.privavo.doctor.ui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.privavo.doctor.DoctorApplication;

public class DeviceUtil {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getPackageVersionName(Context context) {
		try {
			// Falls back to an empty string when the package lookup fails, so callers such as the
			// version check always get text.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getWidthPixs() {
		// Reads the application context's display metrics, so no Activity is needed.
		return DoctorApplication.applicationContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeightPixs() {
		return DoctorApplication.applicationContext.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * A <meta-data> value of the application in the manifest, null when absent.
	 */
	public static String getAppMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// metaData is null when the manifest declares no meta-data. Non-string values, such as
			// an integer, come back as their text via toString.
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
