package com.ralsator.thingzfirewall.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lazily created holder. It is built through the private constructor, not by the system, so
 * callers must pass a Context in.
 */
public class NetworkModeSingleton extends Application {

    SharedPreferences sharedPreferences;
    private static NetworkModeSingleton instance;

    // Private constructor to prevent external instantiation
    private NetworkModeSingleton() {
    }

    // Method to get the singleton instance
    public static NetworkModeSingleton getInstance() {
        if (instance == null) {
            instance = new NetworkModeSingleton();
        }
        return instance;
    }

    /**
     * Looks up key in SP_APPLICATION and returns null when the key is unset.
     */
    public String getNetworkMode(Context context, String key) {

        sharedPreferences = context.getSharedPreferences(
                Constants.SP_APPLICATION,
                MODE_PRIVATE
        );

        return sharedPreferences.getString(key, null);
    }

}
