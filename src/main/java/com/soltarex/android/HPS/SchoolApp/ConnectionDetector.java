/*
 * Reports whether the device is online: each call fetches the system ConnectivityManager from the
 * held Context and lets CheckInternet judge it.
 */
package com.soltarex.android.HPS.SchoolApp;

import android.content.Context;
import android.net.ConnectivityManager;

import com.anuja.chkinternet.CheckInternet;

public class ConnectionDetector {
    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return new CheckInternet(context).isConnected(connectivity);
    }
}
