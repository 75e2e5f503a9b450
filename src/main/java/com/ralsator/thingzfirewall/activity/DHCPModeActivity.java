/*
 * Switches the firewall's DHCP mode on or off from a toggle and keeps the toggle matched to a
 * stored value. On open, the switch is set from DashboardActivity's shared preferences under the
 * is_dhcp_mode string key. Flipping the switch sends status "1" or "0" to the DHCP endpoint, as
 * JSON or as a query string depending on the network mode. On success, onJSONResponseListener
 * stores the confirmed value, redraws the dashboard's two adapters and sets the switch from that
 * value. On a refused, unreadable or missing reply, it restores the switch from the stored value.
 * DashboardActivity's static preferences, editor and adapters must already exist when this screen
 * runs.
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

public class DHCPModeActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    private ImageView IV_Back;
    private TextView TV_VPN_setup;
    /**
     * is_Status is first read from the "isStatus" extra, but iniViews replaces it, and the
     * replaced value is the preference key for every read and write here.
     */
    private String API_URL, title, label, is_Status;
    private int position;
    private SwitchButton Tbutton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_d_h_c_p_mode);
        iniIntent();
        iniViews();


        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Checked maps to "1" and unchecked to "0". Without Wi-Fi, an alert is shown and the
        // switch keeps the position the user gave it.
        Tbutton.setOnCheckedChangeListener((view, isChecked) -> {
            if (Utility.isWifiConnected(DHCPModeActivity.this)) {
                Tbutton.setEnableEffect(false);
                if (isChecked) {
                    sendRequest("1");
                } else {
                    sendRequest("0");
                }
            } else {
                Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed),
                        getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));

            }
        });
    }

    private void iniIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            API_URL = intent.getStringExtra("apiCall");
            is_Status = intent.getStringExtra("isStatus");
            title = intent.getStringExtra("title");
            label = intent.getStringExtra("label");
            // If the intent has no position extra, the value is 0.
            position = intent.getIntExtra("position", 0);
        }


    }


    private void iniViews() {
        IV_Back = findViewById(R.id.IV_Back);
        Tbutton = findViewById(R.id.SB_Status);
        TextView TV_StatusName = findViewById(R.id.TV_StatusName);
        TextView TV_StatusTitle = findViewById(R.id.TV_StatusTitle);
        TextView TV_StatusLabel = findViewById(R.id.TV_StatusLabel);
        TV_VPN_setup = findViewById(R.id.TV_VPN_setup);

        // This overwrites the intent value, so the preference key is always the resource string,
        // whatever extra was passed.
        is_Status = getResources().getString(R.string.is_dhcp_mode);


        // A missing key yields "", which counts as off; only the exact text "1" turns the switch
        // on.
        String isChecked = DashboardActivity.sharedPreferences.getString(is_Status, "");

        if (isChecked.equals("1")) {
            Tbutton.setChecked(true);
        } else {
            Tbutton.setChecked(false);

        }

    }

    private void sendRequest(String status) {

        try {
            if (Utility.isWifiConnected(this)) {
                Utility.showProgress(this);
                // The flag is set on every attempted send, even when the network mode matches
                // neither branch below.
                Constants.isDHCP = true;
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    JSONObject object = new JSONObject();
                    object.put("status", status);
                    new JsonTaskFirewall(this, object).execute(Constants.URL_DHCP_MODE);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    // In HTTPS mode the status travels in the URL, for example "?status=1" when
                    // the switch is turned on.
                    String data = "?status=" + status;

                    new JsonTaskFirewall(DHCPModeActivity.this, data).execute(Constants.URL_DHCP_MODE);
                }
            } else {
                // Wi-Fi is checked here a second time; if it has dropped since the listener's
                // check, only a toast is shown and no request goes out.
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJSONResponseListener(Object result) {
        String response = (String) result;
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("true")) {
                    // The confirmed state comes in "response" and is stored before the dashboard
                    // lists are redrawn, so they read the new value. A value other than "1" or "0"
                    // is still stored, but the switch is left unchanged.
                    String dhcp_status = jsonObject.getString("response");
                    DashboardActivity.editor.putString(is_Status, dhcp_status).apply();
                    DashboardActivity.monitoringAdapter.notifyDataSetChanged();
                    DashboardActivity.securityAdapter.notifyDataSetChanged();
                    if (dhcp_status.equals("1")) {
                        Tbutton.setChecked(true);
                    } else if (dhcp_status.equals("0")) {
                        Tbutton.setChecked(false);
                    }
                } else {
                    Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                    // On refusal the server's text is shown and the switch goes back to the stored
                    // value; for example, with "0" stored, a flip to on turns back to off.
                    Tbutton.setChecked(DashboardActivity.sharedPreferences.getString(is_Status, "").equals("1"));
                }

                // The progress dialog closes after both the success and the refusal branch.
                Utility.hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
                Utility.hideProgress();
                // Text that is not JSON, or JSON without "status" or "response", lands here; the
                // alert appears and the switch is restored from the stored value.
                Utility.alertMessage(this, getResources().getString(R.string.connection_failed),
                        getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));

                String isChecked = DashboardActivity.sharedPreferences.getString(is_Status, "");

                if (isChecked.equals("1")) {
                    Tbutton.setChecked(true);
                } else {
                    Tbutton.setChecked(false);
                }

            }
        } else {
            // A null result is handled like a parse failure: alert, then the switch is reset to
            // the stored value.
            Utility.hideProgress();
            Utility.alertMessage(this, getResources().getString(R.string.connection_failed),
                    getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));

            String isChecked = DashboardActivity.sharedPreferences.getString(is_Status, "");

            if (isChecked.equals("1")) {
                Tbutton.setChecked(true);
            } else {
                Tbutton.setChecked(false);
            }
        }
    }
}
