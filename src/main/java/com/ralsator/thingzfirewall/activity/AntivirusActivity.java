/*
 * Shows one switch for the firewall's antivirus setting, set at start from the "is_antivirus"
 * value that DashboardActivity keeps in shared preferences. Turning the switch while on Wi-Fi
 * sends the new status, "1" or "0", to the antivirus URL, and shows a progress indicator while it
 * waits. The reply comes back through onJSONResponseListener. On success it stores the returned
 * value, refreshes the dashboard's two adapters and sets the switch. On a refusal, an unreadable
 * reply or a null reply it puts the switch back to the stored value. DashboardActivity's static
 * preferences, editor and adapters must already be set before this screen opens.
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

public class AntivirusActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    private ImageView IV_Back;
    private String API_URL, is_Status, title, label;
    private SwitchButton Tbutton;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView installs the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_antivirus);

        iniIntent();
        // iniViews assigns IV_Back and Tbutton, which the listeners below dereference, so it must
        // run before they are attached.
        iniViews();

        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Tbutton.setOnCheckedChangeListener((view, isChecked) -> {
            if (Utility.isWifiConnected(this)) {
                Tbutton.setEnableEffect(false);
                if (isChecked) {
                    sendRequest("1");
                } else {
                    sendRequest("0");
                }
            } else {
                // Revert the switch to the stored state when offline, once this listener has
                // returned (the switch refuses a change from inside it), without firing it again
                Tbutton.setEnableEffect(false);
                Tbutton.post(() -> Tbutton.setChecked(DashboardActivity.sharedPreferences.getString(getResources().getString(R.string.is_antivirus), "").equals("1")));
                Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
            }
        });
    }

    /**
     * Copies the launch extras into fields; position falls back to 0 when the extra is absent.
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

    private void sendRequest(String status) {
        try {
            if (Utility.isWifiConnected(this)) {
                Utility.showProgress(this);
                // In HTTP mode the status travels in a JSON body such as {"status":"1"}. In HTTPS
                // mode it is appended to the same URL as a query string, for example "?status=0".
                // The mode is read from NetworkModeSingleton under Constants.NetworkModeKey.
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    JSONObject jsonObject = new JSONObject().put("status", status);
                    JsonTaskFirewall jsonTaskFirewall = new JsonTaskFirewall(this, jsonObject);
                    jsonTaskFirewall.execute(Constants.URL_ANTIVIRUS);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    String urlParams = "?status=" + status;
                    JsonTaskFirewall jsonTaskFirewall = new JsonTaskFirewall(this, urlParams);
                    jsonTaskFirewall.execute(Constants.URL_ANTIVIRUS);
                }
            } else
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception from building the JSON or starting the task is only printed, so the
            // switch keeps its new position until a reply arrives.
            e.printStackTrace();
        }
    }

    private void iniViews() {

        IV_Back = findViewById(R.id.IV_Back);

        /**
         * Switch Status
         */
        Tbutton = findViewById(R.id.SB_Status);

        TextView statusName = findViewById(R.id.TV_StatusName);

        TextView statusTitle = findViewById(R.id.TV_StatusTitle);

        TextView statusLabel = findViewById(R.id.TV_StatusLabel);

        // Only the exact stored string "1" means on. A missing key reads as "" and so shows the
        // switch off.
        if (DashboardActivity.sharedPreferences.getString(getResources().getString(R.string.is_antivirus), "").equals("1")) {
            Tbutton.setChecked(true);
        } else {
            Tbutton.setChecked(false);
        }
    }


    @Override
    public void onJSONResponseListener(Object json) {
        // The task's result is taken as the raw reply text; null is treated below as a failed
        // connection.
        String jsonString = (String) json;
        if (jsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // A successful reply looks like {"status":"true","response":"1"}. A missing key
                // makes getString throw, which sends control to the catch block below.
                if (jsonObject.getString("status").equals("true")) {
                    String response = jsonObject.getString("response");
                    // The confirmed value is saved before the dashboard adapters are refreshed, so
                    // their rows redraw from the new setting.
                    DashboardActivity.editor.putString(getResources().getString(R.string.is_antivirus), response).apply();
                    DashboardActivity.monitoringAdapter.notifyDataSetChanged();
                    DashboardActivity.securityAdapter.notifyDataSetChanged();
                    // A response other than "1" or "0" is still stored, but it leaves the switch
                    // where it is.
                    if (response.equals("1")) {
                        Tbutton.setChecked(true);
                    } else if (response.equals("0")) {
                        Tbutton.setChecked(false);
                    }
                } else {
                    // On a refused change, "response" carries the message shown to the user, and
                    // the switch goes back to the last confirmed state.
                    Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                    Tbutton.setChecked(DashboardActivity.sharedPreferences.getString(getResources().getString(R.string.is_antivirus), "").equals("1"));
                }
                // The progress indicator is dismissed here only for a reply that parsed; the catch
                // block dismisses it separately.
                Utility.hideProgress();
            } catch (Exception e) {
                // Malformed text or missing keys end up here: the user is alerted and the switch
                // is restored from the last confirmed value.
                e.printStackTrace();
                Utility.hideProgress();
                Utility.alertMessage(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
                if (DashboardActivity.sharedPreferences.getString(getResources().getString(R.string.is_antivirus), "").equals("1")) {
                    Tbutton.setChecked(true);
                } else {
                    Tbutton.setChecked(false);
                }
            }
        } else {
            // A null reply gets the same alert and the same restore as an unreadable one.
            Utility.hideProgress();
            Utility.alertMessage(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
            if (DashboardActivity.sharedPreferences.getString(getResources().getString(R.string.is_antivirus), "").equals("1")) {
                Tbutton.setChecked(true);
            } else {
                Tbutton.setChecked(false);
            }
        }
    }
}
