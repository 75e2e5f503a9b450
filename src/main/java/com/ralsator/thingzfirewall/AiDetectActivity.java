/*
 * Controls the firewall's AI detection flag and opens three attack lists. The switch sends "1" or
 * "0" to Constants.URL_AI_Detection. The reply reaches onJSONResponseListener, which reads the
 * static CURRENT_RESPONSE tag to decide whether the body holds a detection status or a device
 * list. A confirmed status is saved as "is_ai_detection" in DashboardActivity's preferences and
 * fades the LL_ai_detect panel in or out. Every failure path restores the switch and the panel
 * from that saved value. A device reply appends host and ip pairs to Constants.devicesList, which
 * getHostFromIp searches.
 */
package com.ralsator.thingzfirewall;

import android.content.Intent;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.suke.widget.SwitchButton;
import com.ralsator.thingzfirewall.activity.AllowedAttacksActivity;
import com.ralsator.thingzfirewall.activity.BlockedAttacksActivity;
import com.ralsator.thingzfirewall.activity.DashboardActivity;
import com.ralsator.thingzfirewall.activity.PendingAttacksActivity;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AiDetectActivity extends AppCompatActivity implements View.OnClickListener, JsonTaskFirewall.JSONResponseListener {
    CardView CV_pending, CV_allowed, CV_blocked;
    ImageView IV_Back;
    private SwitchButton SB_ai_detect;
    private LinearLayout LL_ai_detect;
    Transition transition;
    public static int adapterPosition;
    /**
     * This field is static, so every instance shares it. It holds "URL_AI_DETECTION" or
     * "URL_NETWORK_DEVICES", and the reply handler switches on it. It stays empty until the first
     * request.
     */
    public static String CURRENT_RESPONSE = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_detect);
        initViews();
        CV_pending.setOnClickListener(this);
        CV_allowed.setOnClickListener(this);
        CV_blocked.setOnClickListener(this);
        IV_Back.setOnClickListener(v -> finish());

        // Without Wi-Fi no request is made. The switch snaps back to the stored value (posted:
        // the switch throws if it is set from inside its own listener) and an alert is shown.
        SB_ai_detect.setOnCheckedChangeListener((view, isChecked) -> {
            SB_ai_detect.setEnableEffect(false);
            // Wi-Fi is checked here as well as in sendRequest, so the switch can be reverted and
            // the alert shown without starting any request.
            if (Utility.isWifiConnected(this)) {
                if (isChecked) {
                    sendRequest("1");
                } else {
                    sendRequest("0");
                }
            } else {
                if (DashboardActivity.sharedPreferences.getString("is_ai_detection", "").equals("1")) {
                    SB_ai_detect.post(() -> SB_ai_detect.setChecked(true));
                } else {
                    SB_ai_detect.post(() -> SB_ai_detect.setChecked(false));
                }
                Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed),
                        getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
            }
        });
    }

    void initViews() {
        CV_pending = findViewById(R.id.CV_Pending);
        CV_allowed = findViewById(R.id.CV_allowed);
        CV_blocked = findViewById(R.id.CV_blocked);
        IV_Back = findViewById(R.id.IV_Back);
        SB_ai_detect = findViewById(R.id.SB_AI_Detect_Status);
        LL_ai_detect = findViewById(R.id.linearLayout);

        // The panel is shown only when the saved flag is "1". INVISIBLE keeps the panel's space in
        // the layout, so hiding it does not shift the views below.
        if (DashboardActivity.sharedPreferences.getString("is_ai_detection", "").equals("1")) {
            LL_ai_detect.setVisibility(View.VISIBLE);
            SB_ai_detect.setChecked(true);
        } else {
            LL_ai_detect.setVisibility(View.INVISIBLE);
            SB_ai_detect.setChecked(false);
        }
        // The Fade targets only the panel, so beginDelayedTransition animates the panel's
        // visibility and not the switch.
        transition = new Fade();
        transition.addTarget(LL_ai_detect);

    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view by identity against the three cards, and each card opens its
        // own attack list. Any other view does nothing.
        if (view == CV_pending) {
            startActivity(new Intent(this, PendingAttacksActivity.class));
        } else if (view == CV_allowed) {
            startActivity(new Intent(this, AllowedAttacksActivity.class));
        } else if (view == CV_blocked) {
            startActivity(new Intent(this, BlockedAttacksActivity.class));
        }
    }

    /**
     * Sends the same status payload as the other filter screens: a JSON body in HTTP mode and a
     * "?status=" query in HTTPS mode.
     */
    private void sendRequest(String status) {
        try {
            if (Utility.isWifiConnected(this)) {
                Utility.showProgress(this);
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    JSONObject jsonObject = new JSONObject()
                            .put("status", status);
                    new JsonTaskFirewall(this, jsonObject).execute(Constants.URL_AI_Detection);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?status=" + status).execute(Constants.URL_AI_Detection);
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
            // The tag is set after the Wi-Fi branch, so it changes even when no request was sent.
            CURRENT_RESPONSE = "URL_AI_DETECTION";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an empty JSON object to "/working", and only in HTTP mode; in any other mode nothing
     * is sent. The reply is then read as a device list.
     */
    private void getNetworkDevices() {
        try {
            if (Utility.isWifiConnected(this)) {
                Utility.showProgress(this);
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    JSONObject jsonObject = new JSONObject();
                    new JsonTaskFirewall(this, jsonObject).execute("/working");
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
            CURRENT_RESPONSE = "URL_NETWORK_DEVICES";
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onJSONResponseListener(Object result) {

        String s = (String) result;
        // A null result means no body arrived, so the else branch hides the progress indicator,
        // shows the alert and restores the saved state.
        if (s != null) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                switch (CURRENT_RESPONSE) {
                    case "URL_AI_DETECTION":
                        // getString turns a JSON boolean into text, so both true and "true" match.
                        if (jsonObject.getString("status").equals("true")) {
                            String status = jsonObject.getString("response");
                            DashboardActivity.editor.putString("is_ai_detection", status).apply();
                            // Tells DashboardActivity's static securityAdapter that its data
                            // changed, so that list redraws with the new flag. The adapter must
                            // exist when this reply arrives.
                            DashboardActivity.securityAdapter.notifyDataSetChanged();
                            if (status.equals("1")) {
                                TransitionManager.beginDelayedTransition(LL_ai_detect, transition);
                                LL_ai_detect.setVisibility(View.VISIBLE);
                                SB_ai_detect.setChecked(true);
                            } else if (status.equals("0")) {
                                TransitionManager.beginDelayedTransition(LL_ai_detect, transition);
                                LL_ai_detect.setVisibility(View.INVISIBLE);
                                SB_ai_detect.setChecked(false);
                            }
                        } else {
                            Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                            SB_ai_detect.setChecked(DashboardActivity.sharedPreferences.getString("is_ai_detection", "").equals("1"));
                        }
                        Utility.hideProgress();
                        break;
                    case "URL_NETWORK_DEVICES":
                        if (jsonObject.getString("status").equals("true")) {
                            // "response" must be an array of objects, each with "hostName" and
                            // "ip". A missing key throws and ends in the catch, which also resets
                            // the detection switch.
                            JSONArray jsonArray = jsonObject.getJSONArray("response");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dataObject = jsonArray.getJSONObject(i);
                                ArrayList<String> list = new ArrayList<>();
                                // Each row holds the host at index 0 and the ip at index 1, and
                                // getHostFromIp depends on this order. A JSON null becomes the
                                // text "null".
                                list.add(dataObject.get("hostName").toString());
                                list.add(dataObject.get("ip").toString());
                                // Rows are appended to the shared list, which is not cleared here.
                                Constants.devicesList.add(list);
                            }
                        } else {
                            Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                        }
                        Utility.hideProgress();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utility.hideProgress();
                // Every parse error lands here, whatever the tag. The alert is shown and the
                // switch and panel go back to the saved value.
                Utility.alertMessage(this, getResources().getString(R.string.connection_failed),
                        getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));

                if (DashboardActivity.sharedPreferences.getString("is_ai_detection", "").equals("1")) {
                    TransitionManager.beginDelayedTransition(LL_ai_detect, transition);
                    LL_ai_detect.setVisibility(View.VISIBLE);
                    SB_ai_detect.setChecked(true);
                } else {
                    TransitionManager.beginDelayedTransition(LL_ai_detect, transition);
                    LL_ai_detect.setVisibility(View.INVISIBLE);
                    SB_ai_detect.setChecked(false);
                }
            }

        } else {
            Utility.hideProgress();
            Utility.alertMessage(this, getResources().getString(R.string.connection_failed),
                    getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));

            if (DashboardActivity.sharedPreferences.getString("is_ai_detection", "").equals("1")) {
                TransitionManager.beginDelayedTransition(LL_ai_detect, transition);
                LL_ai_detect.setVisibility(View.VISIBLE);
                SB_ai_detect.setChecked(true);
            } else {
                TransitionManager.beginDelayedTransition(LL_ai_detect, transition);
                LL_ai_detect.setVisibility(View.INVISIBLE);
                SB_ai_detect.setChecked(false);
            }
        }

    }

    /**
     * Scans the rows in order and returns the host of the first row whose ip equals the argument.
     * If no row matches, it returns the ip itself. For example, with one row [hostA, ipA], ipA
     * gives hostA and ipB gives ipB. ip must not be null.
     */
    public static String getHostFromIp(String ip) {
        for (int i = 0; i < Constants.devicesList.size(); i++) {
            ArrayList<String> dataRow = Constants.devicesList.get(i);
            if (ip.equals(dataRow.get(1))) {
                return dataRow.get(0);
            }
        }
        return ip;
    }
}
