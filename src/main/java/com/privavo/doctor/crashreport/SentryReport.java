/*
 * Hooks crash reporting up at startup: a capture listener decorates every outgoing event with
 * device, app and user details, then the client is initialized with the server and DSN read from
 * manifest meta-data under CRASH_SERVER and CRASH_DSN.
 */
package com.privavo.doctor.crashreport;

import android.content.Context;
import android.os.Build;

import com.joshdholtz.sentry.Sentry;
import com.privavo.doctor.SessionConfig;
import com.privavo.doctor.ui.util.DeviceUtil;
import com.privavo.doctor.ui.util.SharedPreferencesTool;

import org.json.JSONException;

public class SentryReport {

	public static void registerSentry(final Context context) {
		// The listener is installed before init so events captured right after init already get
		// the extras.
		Sentry.setCaptureListener(new Sentry.SentryEventCaptureListener() {
					@Override
					public Sentry.SentryEventBuilder beforeCapture(
							Sentry.SentryEventBuilder builder) {
						try {
							builder.getExtra().put(
									"DevieID",
									DeviceUtil.getDeviceId(context)
											+ "_ID");
							builder.getExtra().put("VersionName",
									DeviceUtil.getPackageVersionName(context));
							builder.getExtra().put("MODEL", Build.MODEL);
							builder.getExtra().put("Product MANUFACTURER",
									Build.MANUFACTURER);
							builder.getExtra().put("SDK", Build.VERSION.SDK);
							builder.getExtra().put("RELEASE", Build.VERSION.RELEASE);
							builder.getExtra().put("SCREEN_PIX",
									DeviceUtil.getWidthPixs() + "*"
											+ DeviceUtil.getHeightPixs());
							SharedPreferencesTool spt = new SharedPreferencesTool(
									context);
							builder.getExtra().put("UserPhone",
									spt.getString(SessionConfig.LAST_LOGIN_USERNAME, ""));
						} catch (JSONException e) {
							// A failed put stops adding further fields but the builder is still
							// returned, so the event goes out with whatever extras were already
							// set.
							e.printStackTrace();
						}
						return builder;
					}

				});
		Sentry.init(context, DeviceUtil.getAppMetaData(context, "CRASH_SERVER"), DeviceUtil.getAppMetaData(context, "CRASH_DSN"));
	}
}
