/*
 * Reports whether an active network is connected, through the application context, so it needs
 * MyApplication.onCreate to have run.
 */
package com.ixtetix.flashloanzhdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtetix.flashloanzhdk.myapplication.MyApplication;

public class NetWorkUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
