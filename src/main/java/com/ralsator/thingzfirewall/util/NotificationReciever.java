/*
 * Shows the intent's "notification_event" extra as a short toast. On API 23 and above, when the
 * process is in the foreground, it also writes the current count of active notifications into the
 * first slot of the dashboard's count list and refreshes that item. It depends on
 * DashboardActivity's static activity, list and adapter being set.
 */
package com.ralsator.thingzfirewall.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.ralsator.thingzfirewall.activity.DashboardActivity;

public class NotificationReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only importance exactly equal to IMPORTANCE_FOREGROUND counts as foreground; every other
        // level is treated as background.
        Boolean isInBackground = myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isInBackground) {
                // The list and adapter belong to the UI, so the update is posted to the
                // dashboard's UI thread.
                DashboardActivity.dashboardActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DashboardActivity.countList.set(0, notificationManager.getActiveNotifications().length);
                        DashboardActivity.countAdapter.notifyItemChanged(0);
                    }
                });
            }
        }

        Toast.makeText(context, intent.getStringExtra("notification_event"), Toast.LENGTH_SHORT).show();
    }
}
