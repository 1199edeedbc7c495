/*
 * Checks whether the device has a connected network, using the system ConnectivityManager.
 */
package com.privavo.doctor.ui.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpHandler {

    /**
     * True when the device has a connected active network.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so null counts as offline.
        return info != null && info.isConnected();
    }
}
