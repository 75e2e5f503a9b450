/*
 * Watches connectivity broadcasts and calls Utility.SendDiscoveryMsg once each time the device
 * goes from having neither a wifi nor a mobile connection to having one. A static flag, shared by
 * every receiver instance, records whether the current connected period has already been handled.
 */
package com.ralsator.thingzfirewall.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Runs when the network changes to wifi or mobile and calls the Utility
 * method that sends a discovery broadcast to get the IPs of newly connected devices.
 */
public class CheckConnectivity extends BroadcastReceiver {

    /**
     * Starts true, so the first connected broadcast after the process starts makes the call.
     */
    private static boolean firstConnect = true;

    @Override
    public void onReceive(final Context context, Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNwInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNwInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Devices without wifi or mobile hardware return null for that type
        if ((wifiNwInfo != null && wifiNwInfo.isConnected())
                || (mobileNwInfo != null && mobileNwInfo.isConnected())) {
            // Later broadcasts while still connected, such as a change from mobile to wifi, find
            // the flag false and do nothing.
            if (firstConnect) {
                Utility.SendDiscoveryMsg(context);
                firstConnect = false;
            }
        } else {
            // Re-arms the flag only once both networks report disconnected.
            firstConnect = true;
        }

    }
}
