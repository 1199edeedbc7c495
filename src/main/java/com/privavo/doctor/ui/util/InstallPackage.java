package com.privavo.doctor.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.privavo.doctor.DoctorApplication;

/**
 * The new-version dialog: OK opens the package url for download, a forced update cannot be
 * dismissed.
 */
public class InstallPackage {

	private Context context;

	public InstallPackage(Context context) {
		this.context = context;
	}

	public void install(boolean force, final String url, String title, String info, String okText, String cancelText) {
		// When forced, back can't close the dialog and there is no cancel button. OK still closes
		// it after opening the url.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(info)
				.setCancelable(!force)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// a path on the server is relative to the app's domain
						String full = url.startsWith("/") ? DoctorApplication.url_domain + url : url;
						// Opens the url in whichever app handles ACTION_VIEW for it.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(full)));
					}
				});
		if (!force) {
			builder.setNegativeButton(cancelText, null);
		}
		builder.show();
	}
}
