/*
 * Turns incoming Firebase data messages into system notifications whose tap opens a screen chosen
 * by the message's "action" value. onMessageReceived stores the message in a field, and
 * setupIntent and onJSONResponseListener read it from there, so both rely on a message having been
 * received first. setupIntent maps each action code to a target activity and hands the intent,
 * title and text to notificationManager, which posts a big-text notification;
 * notificationManagerCustomizedLayout posts the same kind of notification with custom collapsed
 * and expanded views. Both posting methods share a counter in shared preferences that serves as
 * the notification ID and PendingIntent request code, and they advance it after every post. When a
 * JSON reply arrives, a status of "true" repeats the action routing, and any other outcome posts a
 * notification that opens the splash screen.
 */
package com.ralsator.thingzfirewall.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.AIThreatActivity;
import com.ralsator.thingzfirewall.activity.AlarmsActivity;
import com.ralsator.thingzfirewall.activity.NetworkDevicesActivity;
import com.ralsator.thingzfirewall.activity.SplashScreenActivity;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements JsonTaskFirewall.JSONResponseListener {
    /**
     * Assigned in setupIntent to the application preferences file; the notification counter lives
     * in a different file.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Holds the most recent message. Each onMessageReceived overwrites it, and the JSON callback
     * reads title and message from whatever is stored when it runs.
     */
    private RemoteMessage remoteMessage;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Stored before routing because setupIntent takes no parameter and reads the data only
        // through this field.
        this.remoteMessage = remoteMessage;
        setupIntent();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Only logs the new registration token at error level under the app tag; nothing here
        // forwards it.
        Log.e(Constants.TAG, "Token " + s);
    }

    /**
     * Walks every task from getRunningTasks and returns true if any task's top activity matches
     * the given component string, ignoring case. It returns false when the ActivityManager or the
     * task list is null.
     */
    public boolean isActivityRunning() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = null;
        boolean isActivityFound = false;
        if (activityManager != null) {
            tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        }

        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).topActivity != null) {
                    ComponentName topActivity = tasks.get(i).topActivity;
                    // ComponentName.toString produces the form "ComponentInfo{package/class}", so
                    // the match is against that full flattened text.
                    if (Objects.requireNonNull(topActivity).toString().equalsIgnoreCase("ComponentInfo{com.thingsxess.irify/com.thingsxess.irify.activity.DashboardActivity}")) {
                        isActivityFound = true;
                    }
                }
            }
        }
        return isActivityFound;
    }

    /**
     * Posts one notification whose tap launches the given intent. Its ID comes from a persistent
     * counter: the first post uses 0 and stores 1, the next uses 1 and stores 2, so earlier
     * notifications are not replaced.
     */
    private void notificationManager(Intent intent, String title, String desc) {
        Intent intent1 = new Intent(this, NotificationReciever.class);
        PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent1, 0);
        // The counter is kept in a preferences file named by Activity.class.getSimpleName(), which
        // is "Activity", and notificationManagerCustomizedLayout uses the same file.
        SharedPreferences sharedPreferences = getSharedPreferences(Activity.class.getSimpleName(), Context.MODE_PRIVATE);
        int notificationNumber = sharedPreferences.getInt("notificationNumber", 0);
        // If the target activity is already in the task, activities above it are closed and it is
        // reused rather than stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the counter as request code gives each notification a distinct PendingIntent, so
        // extras such as a MAC from one message are not overwritten by a later one. FLAG_ONE_SHOT
        // lets it fire only once.
        PendingIntent pendingIntent1 = PendingIntent.getActivity(this, notificationNumber, intent, PendingIntent.FLAG_ONE_SHOT);
        String channelId = getString(R.string.default_notification_channel_id);

        Uri ringtoneUri = RingtoneManager.getDefaultUri
                (RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.thingzlogo)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(desc))
                .setAutoCancel(true)
                .setSound(ringtoneUri)
                .setContentIntent(pendingIntent1);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. The ID is shared with the custom-layout method, which
        // asks for IMPORTANCE_LOW, and the system does not change the importance of an existing
        // channel, so whichever method creates it first fixes its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId, "Thingz Firewall", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        if (notificationManager != null) {
            notificationManager.notify(notificationNumber, notificationBuilder.build());
        }

        // The counter advances even when the NotificationManager is null, and apply writes it
        // asynchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("notificationNumber", notificationNumber + 1);
        editor.apply();
    }

    /**
     * Uses the same counter, flags and channel as notificationManager but renders RemoteViews: the
     * collapsed view shows title and description, and the expanded view adds the source and
     * destination IPs. DecoratedCustomViewStyle places both inside the system notification frame.
     */
    private void notificationManagerCustomizedLayout(Intent intent, String title, String desc, String srcIP, String destIP) {
        RemoteViews collapsedView = new RemoteViews(getPackageName(),
                R.layout.notification_collapsed);
        RemoteViews expandedView = new RemoteViews(getPackageName(),
                R.layout.notification_expanded);
        // TV_Title and TV_Desc must exist in both layouts, while TV_src_ip and TV_dest_ip are set
        // only on the expanded one.
        collapsedView.setTextViewText(R.id.TV_Title, title);
        collapsedView.setTextViewText(R.id.TV_Desc, desc);
        expandedView.setTextViewText(R.id.TV_Title, title);
        expandedView.setTextViewText(R.id.TV_Desc, desc);
        expandedView.setTextViewText(R.id.TV_src_ip, srcIP);
        expandedView.setTextViewText(R.id.TV_dest_ip, destIP);

        Intent intent1 = new Intent(this, NotificationReciever.class);
        PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent1, 0);
        SharedPreferences sharedPreferences = getSharedPreferences(Activity.class.getSimpleName(), Context.MODE_PRIVATE);
        int notificationNumber = sharedPreferences.getInt("notificationNumber", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent1 = PendingIntent.getActivity(this, notificationNumber, intent, PendingIntent.FLAG_ONE_SHOT);
        String channelId = getString(R.string.default_notification_channel_id);

        Uri ringtoneUri = RingtoneManager.getDefaultUri
                (RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.thingzlogo)
                .setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setAutoCancel(true)
                .setSound(ringtoneUri)
                .setContentIntent(pendingIntent1)
                ;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Requests IMPORTANCE_LOW for the same channel ID that notificationManager creates with
        // default importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId, "Thingz Firewall", NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        if (notificationManager != null) {
            notificationManager.notify(notificationNumber, notificationBuilder.build());
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("notificationNumber", notificationNumber + 1);
        editor.apply();
    }

    /**
     * Expects the result to be a String; the cast sits outside the try. A null reply, a parse
     * failure or any status other than "true" all lead to the same splash-screen notification.
     */
    @Override
    public void onJSONResponseListener(Object result) {
        String response = (String) result;

        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only the exact text "true" counts. A missing "status" key makes getString throw,
                // which lands in the catch below.
                if (jsonObject.getString("status").equals("true")) {
                    sharedPreferences.edit();
                    // Reruns the action-based routing on the stored message.
                    setupIntent();
                } else {
                    Intent intent = new Intent(this, SplashScreenActivity.class);
                    notificationManager(intent,
                            remoteMessage.getData().get("title"),
                            remoteMessage.getData().get("message")
                    );
                }
            } catch (Exception e) {
                // Also catches a NullPointerException from setupIntent when "action" or "mac" is
                // absent, so the user still gets a plain notification.
                Intent intent = new Intent(this, SplashScreenActivity.class);
                notificationManager(intent,
                        remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("message")
                );
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            notificationManager(intent,
                    remoteMessage.getData().get("title"),
                    remoteMessage.getData().get("message")
            );
        }
    }

    /**
     * Reads "action" from the message data and chooses the target screen. A missing action throws
     * from requireNonNull, and any value outside "1" to "6" matches no case, so nothing is posted.
     */
    private void setupIntent() {
        String action = remoteMessage.getData().get("action");
        Objects.requireNonNull(action);
        // Refreshes the shared field on every routing pass; the notification counter does not use
        // this file.
        sharedPreferences = getSharedPreferences(Constants.SP_APPLICATION, Context.MODE_PRIVATE);

        switch (action) {
            case "1":
                // Action "1" opens the device list with callFrom "Devices", notification "true"
                // and the device MAC. A missing "mac" throws before anything is posted.
                Intent intent1 = new Intent(this, NetworkDevicesActivity.class);
                intent1.putExtra("callFrom", "Devices");
                intent1.putExtra("notification", "true");
                String mac = remoteMessage.getData().get("mac");
                Objects.requireNonNull(mac);
                intent1.putExtra("mac", mac);
                notificationManager(intent1,
                        remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("message")
                );
                break;
            // Actions 2, 4, 5 and 6 share one target. The body is the message, a newline and
            // "src➞dest". For example, message "M", src_ip "A" and dest_ip "B" give "M\nA➞B"; an
            // absent key appears as "null" through string concatenation.
            case "2":
            case "4":
            case "5":
            case "6":
                Intent intent3 = new Intent(this, AIThreatActivity.class);
                notificationManager(intent3,
                        remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("message")
                                + "\n"
                                + remoteMessage.getData().get("src_ip")
                                + "\u279E"
                                + remoteMessage.getData().get("dest_ip")
                );
                break;
            case "3":
                // Action "3" opens the alarms screen with no extras.
                Intent intent2 = new Intent(this, AlarmsActivity.class);
                notificationManager(intent2,
                        remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("message")
                );
                break;
        }
    }
}
