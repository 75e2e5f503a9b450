/*
 * Shows a screen that switches one firewall feature on or off. The launching intent picks the
 * feature through its extras: the API URL, the preference key, the title and the label. The switch
 * starts from the value stored under that key in DashboardActivity's shared preferences. While
 * Wi-Fi is connected, toggling it sends "1" or "0" through JsonTaskFirewall, and the reply comes
 * back to onJSONResponseListener. A confirmed reply is saved and drives the switch, while any
 * other outcome returns the switch to the saved value.
 */
package com.ralsator.thingzfirewall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.suke.widget.SwitchButton;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import org.json.JSONObject;

public class AdBlockActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    private SwitchButton Tbutton;
    /**
     * is_Status holds the preference key under which the feature's state is stored, not the state
     * itself.
     */
    private String API_URL, is_Status, title, label;
    private ImageView IV_Back;
    private int position;
    private TextView TV_VPN_setup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ad_block);
        // iniIntent must run first, because iniViews reads title and is_Status.
        iniIntent();
        iniViews();
        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Wi-Fi is checked here, so a change made while disconnected never reaches sendRequest.
        Tbutton.setOnCheckedChangeListener((view, isChecked) -> {
            if (Utility.isWifiConnected(this)) {
                Tbutton.setEnableEffect(false);
                if (isChecked) {
                    sendRequest("1");
                } else {
                    sendRequest("0");
                }
            } else {
                // Revert the switch to the last stored state once this listener has returned
                // (the switch refuses a change from inside it), without firing it again
                Tbutton.setEnableEffect(false);
                Tbutton.post(() -> Tbutton.setChecked(DashboardActivity.sharedPreferences.getString(is_Status, "").equals("1")));
                Utility.alertNoInternet(this,
                        getResources().getString(R.string.connection_failed),
                        getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
            }
        });
        TV_VPN_setup.setOnClickListener(view -> {
            startActivity(new Intent(this, VpnSetupActivity.class));
        });

    }

    /**
     * When an extra is absent its field stays null, and position falls back to 0.
     */
    private void iniIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            API_URL = intent.getStringExtra("apiCall");
            is_Status = intent.getStringExtra("isStatus");
            title = intent.getStringExtra("title");
            label = intent.getStringExtra("label");
            position = intent.getIntExtra("position", 0);
        }
    }

    /**
     * Sends the wanted state to API_URL in the form that the stored network mode needs. For status
     * "1", HTTP mode sends the JSON body {"status":"1"}, while HTTPS mode hands "?status=1" to
     * JsonTaskFirewall.
     */
    private void sendRequest(String status) {
        try {
            // The progress indicator opens here and is closed in every branch of
            // onJSONResponseListener.
            if (Utility.isWifiConnected(this)) {
                Utility.showProgress(this);
                if (NetworkModeSingleton.getInstance().getNetworkMode(this,
                        Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("status", status);
                    JsonTaskFirewall firewall_json = new JsonTaskFirewall(this, requestBody);
                    firewall_json.execute(API_URL);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    JsonTaskFirewall firewall_json = new JsonTaskFirewall(this, "?status=" + status);
                    firewall_json.execute(API_URL);
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void iniViews() {
        IV_Back = findViewById(R.id.IV_Back);
        Tbutton = findViewById(R.id.SB_Status);
        TextView TV_StatusName = findViewById(R.id.TV_StatusName);
        TextView TV_StatusTitle = findViewById(R.id.TV_StatusTitle);
        TextView TV_StatusLabel = findViewById(R.id.TV_StatusLabel);
        TV_VPN_setup = findViewById(R.id.TV_VPN_setup);
        // The VPN setup link appears only for the feature whose title matches the vpn string. For
        // every other title it keeps the layout's visibility.
        if (title.equals(getResources().getString(R.string.vpn))) {
            TV_VPN_setup.setVisibility(View.VISIBLE);
        }

        TV_StatusName.setText(title);
        TV_StatusTitle.setText(title);
        TV_StatusLabel.setText(label);

        // A missing key yields "", so the switch starts unchecked unless the stored value is
        // exactly "1".
        if (DashboardActivity.sharedPreferences.getString(is_Status, "").equals("1")) {
            Tbutton.setChecked(true);
        } else {
            Tbutton.setChecked(false);
        }

    }


    @Override
    public void onJSONResponseListener(Object json) {
        String jsonData = (String) json;
        if (null != jsonData) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                if (jsonObject.getString("status").equals("true")) {
                    String mResponse = jsonObject.getString("response");
                    // The value is saved before the dashboard adapters are notified, so that their
                    // redraw reads the new state.
                    DashboardActivity.editor.putString(is_Status, mResponse).apply();
                    DashboardActivity.monitoringAdapter.notifyDataSetChanged();
                    DashboardActivity.securityAdapter.notifyDataSetChanged();
                    if (mResponse.equals("1")) {
                        Tbutton.setChecked(true);
                    } else if (mResponse.equals("0")) {
                        Tbutton.setChecked(false);
                    }
                } else {
                    // The firewall's message is shown, the stored state is left unchanged and the
                    // switch goes back to it.
                    Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                    Tbutton.setChecked(DashboardActivity.sharedPreferences.getString(is_Status, "").equals("1"));
                }
                Utility.hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
                Utility.hideProgress();
                Utility.alertMessage(this,
                        getResources().getString(R.string.connection_failed),
                        getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
                if (DashboardActivity.sharedPreferences.getString(is_Status, "").equals("1")) {
                    Tbutton.setChecked(true);
                } else {
                    Tbutton.setChecked(false);
                }
            }
        } else {
            Utility.hideProgress();
            Utility.alertMessage(this,
                    getResources().getString(R.string.connection_failed),
                    getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
            if (DashboardActivity.sharedPreferences.getString(is_Status, "").equals("1")) {
                Tbutton.setChecked(true);
            } else {
                Tbutton.setChecked(false);
            }
        }
    }
}
