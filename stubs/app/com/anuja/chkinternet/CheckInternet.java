/*
 * Stand-in for the outside library com.anuja.chkinternet, which no package registry serves:
 * a small working replacement with only the members that the app calls.
 */
package com.anuja.chkinternet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternet {
    public CheckInternet(Context context) {
    }

    /** True when the device has an active network that is connected. */
    public boolean isConnected(ConnectivityManager connectivityManager) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
