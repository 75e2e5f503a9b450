/*
 * Keeps one switch in step with the firewall's adult filter flag. onCreate sets the switch from
 * the stored value. Each change the user makes sends "1" or "0" to Constants.URL_ADULT through
 * JsonTaskFirewall while a progress dialog is shown. The reply comes back to
 * onJSONResponseListener, which saves the confirmed value and moves the switch to it, or puts the
 * switch back on the saved value when anything fails. The screen reads
 * DashboardActivity.sharedPreferences and editor directly, so those static fields must be set
 * before it opens.
 */
package com.ralsator.thingzfirewall;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.suke.widget.SwitchButton;
import com.ralsator.thingzfirewall.activity.DashboardActivity;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import org.json.JSONObject;

/**
 * Screen with one switch that turns the adult filter on the firewall on or off.
 * The stored "is_adult" preference holds the last value the firewall confirmed.
 */
public class AdultActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {
    private ImageView IV_Back;
    private SwitchButton Tbutton;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_adult);
        // The views are set up before the change listener is attached, so setting the initial
        // state here does not send a request.
        iniViews();
        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Tbutton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean status) {
                // With the animation off for good, a later revert by setChecked does not fire this
                // listener again
                Tbutton.setEnableEffect(false);
                if (status) {
                    sendRequest("1");
                } else {
                    sendRequest("0");
                }
            }
        });
    }

    private void iniViews() {
        IV_Back = findViewById(R.id.IV_Back);
        Tbutton = findViewById(R.id.is_adult_enable);
        progressDialog = new ProgressDialog(this);
        // If nothing is stored, the default "" is not "1", so the switch starts off.
        if (DashboardActivity.sharedPreferences.getString("is_adult", "").equals("1")) {
            Tbutton.setChecked(true);
        } else {
            Tbutton.setChecked(false);
        }
    }

    /**
     * Takes "1" or "0". In HTTP mode the value goes as a JSON body {"status": value}. In HTTPS
     * mode it goes as a query string such as "?status=1". With no Wi-Fi, only a toast is shown and
     * no dialog opens. Exceptions, such as a JSONException from put, are printed and dropped.
     */
    private void sendRequest(String status) {
        try {
            if (Utility.isWifiConnected(this)) {
                Utility.progressDialog(this, progressDialog);
                Utility.checkDialogStatus(this, progressDialog);
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    JSONObject jsonObject = new JSONObject()
                            .put("status", status);
                    new JsonTaskFirewall(this, jsonObject).execute(Constants.URL_ADULT);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?status=" + status).execute(Constants.URL_ADULT);
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJSONResponseListener(Object result) {
        // A reply that cannot be parsed, or that lacks "status" or "response", throws and is
        // handled in the catch below.
        String s = (String) result;
        try {
            JSONObject jsonObject = new JSONObject(s);
            // getString turns a JSON boolean into text, so both true and "true" pass this test.
            if (jsonObject.getString("status").equals("true")) {
                String status = jsonObject.getString("response");
                // The value is saved before the switch moves, so any later revert reads the
                // confirmed state. A response other than "1" or "0" is still saved but leaves the
                // switch where it is.
                DashboardActivity.editor.putString("is_adult", status).apply();
                if (status.equals("1")) {
                    Tbutton.setChecked(true);
                } else if (status.equals("0")) {
                    Tbutton.setChecked(false);
                }
            } else {
                // On failure, "response" carries the message that is shown to the user, and the
                // switch goes back to the stored value.
                Toast.makeText(AdultActivity.this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                Tbutton.setChecked(DashboardActivity.sharedPreferences.getString("is_adult", "").equals("1"));
            }
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            // The dialog may not be open when the failure happens, so it is only dismissed if it
            // is showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The switch is set from the saved value, so the flag the firewall last confirmed is
            // shown again.
            if (DashboardActivity.sharedPreferences.getString("is_adult", "").equals("1")) {
                Tbutton.setChecked(true);
            } else {
                Tbutton.setChecked(false);
            }
        }
    }
}
