/*
 * Provides the settings screen: it opens the other setting screens and drives two multi-step
 * device operations, a firewall reset and a firmware update. Each request goes out through
 * sendRequest, and the reply comes back to onJSONResponseListener. The field CURRENT_RESPONSE
 * holds the single piece of shared state that tells the listener how to read that reply. Reset
 * goes URL_RESET then WORKING. Update goes URL_CHECK_UPDATES, then a confirm dialog, then
 * URL_GET_UPDATES, then WORKING. WORKING keeps polling "/working" until the device reports status
 * true. Every stage posts to the same notification id, so the user sees one notification change as
 * the steps advance.
 */
package com.ralsator.thingzfirewall.activity.settings;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.ralsator.thingzfirewall.AiDetectActivity;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.BlocklistActivity2;
import com.ralsator.thingzfirewall.activity.DHCPModeActivity;
import com.ralsator.thingzfirewall.activity.FirewallModeActivity;
import com.ralsator.thingzfirewall.activity.NetworkStatusActivity;
import com.ralsator.thingzfirewall.activity.SplashScreenActivity;
import com.ralsator.thingzfirewall.activity.TrafficThreshold;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.Utility;

import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, JsonTaskFirewall.JSONResponseListener {
    private ImageView IV_Back;
    private TextView TV_Reset;
    private TextView TV_UpdateDevice;
    private TextView TV_wifiSetting;
    /**
     * Must be set before every sendRequest call, because the reply carries no tag of its own. It
     * is empty until the first request, so a null or unparsable reply at that point falls through
     * to the generic connection-failed alert.
     */
    private String CURRENT_RESPONSE = "";
    /**
     * The reset and update-confirm paths assign both of these fields. The URL_GET_UPDATES and
     * WORKING branches read them later, so those branches rely on one of those paths having run
     * first in this activity instance.
     */
    NotificationManager notificationManager;
    Notification notification;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        iniViews();
    }

    private void iniViews() {
        sharedPreferences = getSharedPreferences(Constants.SP_APPLICATION, Context.MODE_PRIVATE);
        TV_wifiSetting = findViewById(R.id.wifiSetting);
        // The Wi-Fi entry is shown only when the stored firewall mode equals "wifi". The default
        // "mode" keeps it hidden when the preference has never been written.
        if (sharedPreferences.getString(getResources().getString(R.string.firewall_mode), "mode").equals("wifi"))
            TV_wifiSetting.setVisibility(View.VISIBLE);
        else
            TV_wifiSetting.setVisibility(View.GONE);

        IV_Back = findViewById(R.id.IV_Back);
        TV_UpdateDevice = findViewById(R.id.tv_updateDevice);
        TV_Reset = findViewById(R.id.TV_Reset);
        IV_Back.setOnClickListener(this);
        TV_Reset.setOnClickListener(this);

        // The label is the update_device string, a space and the app version.
        Spannable spannable = new SpannableString(getResources().getString(R.string.update_device) + " " + Constants.appVersion);
        // The spans use fixed character offsets: 0–14 for black and 13 to the end for 70% size.
        // They do not follow the length of the resource string, and setSpan throws if the combined
        // text is shorter than 14 characters.
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.7f), 13, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TV_UpdateDevice.setText(spannable);

    }

    @Override
    public void onClick(View view) {
        if (view == IV_Back) {
            finish();
        } else if (view == TV_Reset) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
            builder.setTitle("Alert");
            builder.setIcon(R.drawable.ic_warning);
            builder.setMessage("Are you sure you want to reset Thingz firewall.");
            builder.setPositiveButton("Reset", (di, i) -> {
                // The state is set before the request so the reply is routed to the URL_RESET
                // case.
                CURRENT_RESPONSE = "URL_RESET";

                sendRequest(Constants.URL_RESET);
                di.dismiss();
            }).setNegativeButton("cancel", (di, i) -> {
                di.cancel();
            });
            builder.show();
        }
    }

    @Override
    public void onJSONResponseListener(Object json) {
        // A null result means the request got no reply. Any non-null value is parsed as JSON
        // below.
        String result = (String) json;
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                switch (CURRENT_RESPONSE) {
                    case "URL_RESET":
                        // Only a status of exactly "true" starts the reboot sequence. Any other
                        // status leaves the progress indicator up and shows nothing.
                        if (jsonObject.getString("status").equals("true")) {
                            Utility.hideProgress();
                            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // On API 26 and later, the channel must exist before posting to
                                // "my_channel_01". Creating it again with the same id only updates
                                // its name, which is why the reset and update paths can each call
                                // this.
                                NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "Firewall Reset", NotificationManager.IMPORTANCE_HIGH);
                                notificationChannel.setLightColor(Color.CYAN);
                                notificationChannel.canShowBadge();
                                notificationChannel.setShowBadge(true);
                                notificationManager.createNotificationChannel(notificationChannel);
                            }

                            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            notification = new NotificationCompat.Builder(this, "my_channel_01")
                                        .setContentTitle("Firewall is rebooting.")
                                        .setSound(uri)
                                        .setContentText("Reboot is in process")
                                        .setBadgeIconType(R.drawable.thingzlogo)
                                        .setNumber(5)
                                        .setSmallIcon(R.drawable.thingzlogo)
                                        .setAutoCancel(true)
                                        .setOngoing(false)
                                        .setProgress(100, 0, true)
                                        .build();

                            // Id 73738 is reused at every stage, so later notify calls replace
                            // this notification instead of stacking new ones.
                            notificationManager.notify(73738, notification);
                            // asks whether the firewall is back after 2.5 s, leaving the screen free meanwhile
                            TV_Reset.postDelayed(() -> {
                                CURRENT_RESPONSE = "WORKING";
                                sendRequest("/working");
                            }, 2500);

                        }
                        break;

                    case "URL_GET_UPDATES":
                        if (jsonObject.getString("status").equals("true")) {
                            // The builder is seeded from the stored notification so the icon,
                            // sound and channel carry over, and only the title, progress and text
                            // change.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notification);
                            builder.setProgress(100, 0, true);
                            builder.setContentTitle("Updated Successfully");
                            builder.setStyle(new NotificationCompat.BigTextStyle().bigText("Firewall is now booting."));
                            notificationManager.notify(73738, builder.build());
                            // asks whether the firewall is back after 5 s, leaving the screen free meanwhile
                            TV_UpdateDevice.postDelayed(() -> {
                                builder.setProgress(100, 0, true);
                                builder.setContentTitle("Firewall is rebooting");
                                builder.setContentText("Reboot is in process.");
                                builder.setOngoing(false);
                                CURRENT_RESPONSE = "WORKING";
                                sendRequest("/working");
                            }, 5000);
                        }
                        // The toast shows the device's response text whether or not the status was
                        // "true".
                        Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                        break;

                    case "URL_CHECK_UPDATES":
                        if (jsonObject.getString("status").equals("true")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                            builder.setTitle("Update Device");
                            builder.setIcon(R.drawable.ic_warning);
                            builder.setMessage(jsonObject.getString("response"));
                            // The Update button is added only when "action" is "1". With any other
                            // action the dialog just shows the message with a cancel button.
                            if (jsonObject.getString("action").equals("1")) {
                                builder.setPositiveButton("Update", (di, i) -> {
                                    // The state is switched before sending, so the reply, or its
                                    // failure, is handled by the URL_GET_UPDATES case.
                                    CURRENT_RESPONSE = "URL_GET_UPDATES";
                                    Constants.isUpdate = true;
                                    // sendRequest skips the progress spinner for this URL, so the
                                    // ongoing notification posted below is the only progress
                                    // shown.
                                    sendRequest(Constants.URL_GET_UPDATES);
                                    di.dismiss();
                                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "Firewall Update", NotificationManager.IMPORTANCE_HIGH);
                                        notificationChannel.setLightColor(Color.CYAN);
                                        notificationChannel.canShowBadge();
                                        notificationChannel.setShowBadge(true);
                                        notificationManager.createNotificationChannel(notificationChannel);
                                    }

                                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    notification = new NotificationCompat.Builder(this, "my_channel_01")
                                                .setContentTitle("Updating firewall.")
                                                .setSound(uri)
                                                .setStyle(new NotificationCompat.BigTextStyle().bigText("Firewall update is in process. \nDon't power off the firewall."))
                                                .setBadgeIconType(R.drawable.thingzlogo)
                                                .setNumber(5)
                                                .setSmallIcon(R.drawable.thingzlogo)
                                                .setAutoCancel(true)
                                                .setOngoing(true)
                                                .setProgress(100, 0, true)
                                                .build();

                                    notificationManager.notify(73738, notification);
                                });

                            }
                            builder.setNegativeButton("cancel", (di, i) -> {
                                di.cancel();
                            });
                            builder.show();
                        } else
                            Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                        // This runs after either the dialog or the toast, so the spinner started
                        // by onUpdate is always cleared for this case.
                        Utility.hideProgress();
                        break;

                    // This case is the poll loop. A "true" status ends it. Anything else sends
                    // "/working" again right away, with no delay and no retry limit.
                    case "WORKING":
                        if (jsonObject.getString("status").equals("true")) {

                            Utility.hideProgress();
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notification);
                            // Passing max 0 with indeterminate false removes the progress bar from
                            // the notification.
                            builder.setProgress(0, 0, false);
                            builder.setContentTitle("Boot Successful");
                            builder.setOngoing(false);
                            builder.setStyle(new NotificationCompat.BigTextStyle().bigText("Firewall is booted successfully. \nRestart the application."));
                            Intent intent = new Intent(this, SplashScreenActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Tapping the final notification opens the splash screen.
                            // FLAG_ONE_SHOT lets that PendingIntent be used only once, and
                            // CLEAR_TOP drops any activities above an existing splash instance.
                            builder.setContentIntent(PendingIntent.getActivity(this, 73738, intent, PendingIntent.FLAG_ONE_SHOT));
                            notificationManager.notify(73738, builder.build());


                        } else {
                            sendRequest("/working");

                        }
                        break;

                }

            } catch (Exception exception) {
                // This catches JSON that does not parse, as well as replies that lack a "status",
                // "response" or "action" key. What happens next depends on the stage in progress.
                exception.printStackTrace();
                // An unreadable reply during the update leads to a dialog. Its OK button clears
                // all notifications, closes every activity in the task and ends the process.
                if (CURRENT_RESPONSE.equals("URL_GET_UPDATES")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setMessage("Alert");
                    builder.setIcon(R.drawable.ic_warning);
                    builder.setMessage("Restart The Application and connect to firewall.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notificationManager.cancelAll();
                            finishAffinity();
                            System.exit(0);
                        }
                    });
                    builder.show();
                } else if (CURRENT_RESPONSE.equals("WORKING")) {
                    // During polling, a bad reply counts as "not up yet", and the poll repeats.
                    sendRequest("/working");
                } else {
                    Utility.hideProgress();
                    Utility.alertMessage(
                            this,
                            getResources().getString(R.string.connection_failed),
                            getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
                }
            }
        } else {
            // Application failed to connect with server
            if (CURRENT_RESPONSE.equals("WORKING") || CURRENT_RESPONSE.equals("URL_GET_UPDATES")) {
                sendRequest("/working");
            } else {
                Utility.hideProgress();
                Utility.alertMessage(
                        this,
                        getResources().getString(R.string.connection_failed),
                        getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
            }
        }
    }

    public void onServices(View view) {
        startActivity(new Intent(SettingsActivity.this,ServicesActivity.class));
    }

    public void onFirewallTrafficThresholdClick(View view) {
        startActivity(new Intent(SettingsActivity.this, TrafficThreshold.class));
    }

    public void onLogs(View view) {
        startActivity(new Intent(SettingsActivity.this, LogsActivity.class));
    }

    public void onAIAttackDetectionClick(View view) {
        startActivity(new Intent(SettingsActivity.this, AiDetectActivity.class));
    }

    /**
     * This is the start of the update flow. The reply opens the confirm dialog handled in
     * URL_CHECK_UPDATES.
     */
    public void onUpdate(View view) {
        CURRENT_RESPONSE = "URL_CHECK_UPDATES";
        sendRequest(Constants.URL_CHECK_UPDATES);
    }

    public void onAvailabilityStatus(View view) {
        startActivity(new Intent(SettingsActivity.this, NetworkStatusActivity.class));
    }

    public void onDHCPMode(View view) {
        startActivity(new Intent(SettingsActivity.this, DHCPModeActivity.class));
    }

    /**
     * Sends one request to the given path with an empty JSON body, and the reply arrives at
     * onJSONResponseListener.
     */
    private void sendRequest(String url) {
        // Without Wi-Fi, nothing is sent and no reply ever arrives, so any poll loop in progress
        // stops here.
        if (Utility.isWifiConnected(this)) {
            // Polling and the update request run without the blocking spinner, so the screen stays
            // usable while the device reboots.
            if (!url.equals("/working") && !url.equals(Constants.URL_GET_UPDATES))
                Utility.showProgress(this);
            new JsonTaskFirewall(this, new JSONObject()).execute(url);
        } else {
            Utility.alertMessage(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    public void onBlockListClick(View view) {
        startActivity(new Intent(SettingsActivity.this, BlocklistActivity2.class));
    }

    public void onWifiSettings(View view) {
        startActivity(new Intent(this, WifiSettingsActivity.class));
    }

    public void onFirewallModeClick(View view) {
        startActivity(new Intent(this, FirewallModeActivity.class));
    }
}
