/*
 * Lets the user switch the firewall between WIFI and DHCP mode with a toggle, confirming each
 * switch in a dialog before asking the device to change. iniViews sets the toggle from the mode
 * stored in DashboardActivity's shared preferences. A click arms touchedFlag, the next state
 * change opens the confirmation dialog, and Confirm calls sendRequest, which starts a
 * JsonTaskFirewall. The reply comes back through onJSONResponseListener: on success it stores the
 * new mode and shows an alert that closes the app; on a failed or unreadable reply it resets the
 * toggle from the stored mode.
 */
package com.ralsator.thingzfirewall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.nightonke.jellytogglebutton.State;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import org.json.JSONObject;

/**
 * Implements the listener so that a JsonTaskFirewall started here can hand its raw reply back to
 * onJSONResponseListener.
 */
public class FirewallModeActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    private ImageView IV_Back;
    private JellyToggleButton Tbutton;
    /**
     * Set by a click on the toggle and cleared after every state change, so a state change that
     * does not follow a click opens no dialog.
     */
    private boolean touchedFlag = false;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_firewall_mode);
        // Runs before the listeners are attached, because they use the IV_Back and Tbutton fields
        // that iniViews fills.
        iniViews();
        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Tbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                touchedFlag = true;

            }
        });
        // Only the first state change after a click acts, because touchedFlag is cleared at the
        // end. If that state is a transition, a dialog opens; a settled LEFT or RIGHT state shows
        // nothing.
        Tbutton.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float v, State state, JellyToggleButton jellyToggleButton) {

                if (touchedFlag) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(FirewallModeActivity.this);
                    builder.setTitle("Alert");
                    builder.setIcon(R.drawable.ic_warning);
                    // Left is WIFI (unchecked) and right is DHCP (checked), matching iniViews. The
                    // labels are recoloured at once, before the user confirms.
                    if (state.equals(State.RIGHT_TO_LEFT)) {
                        changeColor(Tbutton, false);
                        builder.setMessage("Change firewall mode to WIFI.");

                        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendRequest("wifi");
                                dialog.cancel();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel returns the toggle to checked (DHCP) and restores its
                                // colours. The 50 ms duration replaces the 250 ms set in iniViews
                                // and is never set back.
                                Tbutton.setDuration(50);
                                Tbutton.setChecked(true);
                                changeColor(Tbutton, true);
                                dialogInterface.cancel();
                            }
                        });
                        // With the dialog non-cancelable, it can only be closed by Confirm, which
                        // sends the request, or Cancel, which reverts the toggle.
                        builder.setCancelable(false);
                        builder.show();
                    }

                    if (state.equals(State.LEFT_TO_RIGHT)) {
                        changeColor(Tbutton, true);
                        builder.setMessage("Change firewall mode to DHCP.");
                        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendRequest("dhcp");
                                dialog.cancel();
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Mirror of the WIFI branch: cancelling a move to DHCP puts the
                                // toggle back to unchecked (WIFI).
                                Tbutton.setDuration(50);
                                Tbutton.setChecked(false);
                                changeColor(Tbutton, false);
                                dialogInterface.cancel();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
                // Cleared even when no dialog was shown, so a later click is needed before another
                // dialog can appear.
                touchedFlag = false;
            }
        });
    }

    private void iniViews() {
        IV_Back = findViewById(R.id.IV_Back);
        Tbutton = findViewById(R.id.SB_Status);
        Tbutton.setDuration(250);
        // The empty-string default matches neither mode, so with no stored mode both branches are
        // skipped and the toggle keeps its layout state.
        if (DashboardActivity.sharedPreferences.getString(getResources().getString(R.string.firewall_mode), "").equals("wifi")) {
            Tbutton.setChecked(false);
            changeColor(Tbutton, false);
        } else {
            if (DashboardActivity.sharedPreferences.getString(getResources().getString(R.string.firewall_mode), "").equals("dhcp")) {
                Tbutton.setChecked(true);
                changeColor(Tbutton, true);
            }
        }
    }

    /**
     * The progress indicator is shown before the task starts and hidden in onJSONResponseListener.
     * For HTTP the mode goes in a JSON object such as {"mode":"wifi"}; for HTTPS it goes in a
     * query string such as "?mode=wifi". Both requests go to the same URL.
     */
    private void sendRequest(String status) {
        try {
            if (Utility.isWifiConnected(FirewallModeActivity.this)) {
                Utility.showProgress(FirewallModeActivity.this);
                if (NetworkModeSingleton.getInstance().getNetworkMode(FirewallModeActivity.this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    JSONObject params = new JSONObject().put("mode", status);
                    new JsonTaskFirewall(FirewallModeActivity.this, params).execute(Constants.URL_CHANGE_MODE);
                } else {
                    if (NetworkModeSingleton.getInstance().getNetworkMode(FirewallModeActivity.this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                        String params = "?mode=" + status;
                        new JsonTaskFirewall(FirewallModeActivity.this, params).execute(Constants.URL_CHANGE_MODE);

                    }
                }

            } else {
                // Without a Wi-Fi connection no request is made and the progress indicator is
                // never shown.
                Toast.makeText(FirewallModeActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // JSONObject.put can throw JSONException; it is only printed here.
            e.printStackTrace();
        }

    }

    @Override
    public void onJSONResponseListener(Object result) {
        // A null result means no reply arrived and takes the connection-failed path below.
        String response = (String) result;
        if (response != null) {
            try {
                JSONObject jo = new JSONObject(response);
                // Success needs "status" to be exactly the string "True". For example,
                // {"status":"True","response":"dhcp"} stores "dhcp" as the firewall mode and shows
                // the DHCP alert.
                if (jo.getString("status").equals("True")) {
                    String res = jo.getString("response");
                    DashboardActivity.editor.putString(getResources().getString(R.string.firewall_mode), res).apply();
                    if (res.equals("wifi")) {
                        showAlert("wifi");
                    } else {
                        if (res.equals("dhcp")) {
                            showAlert("dhcp");
                        }
                    }
                } else {
                    // On any other status, the device's own "response" text is shown as a toast.
                    String res = jo.getString("response");
                    Toast.makeText(FirewallModeActivity.this, res, Toast.LENGTH_SHORT).show();
                }
                Utility.hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
                Utility.hideProgress();
                Utility.alertMessage(FirewallModeActivity.this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
                if (DashboardActivity.sharedPreferences.getString(getResources().getString(R.string.firewall_mode), "").equals("wifi")) {
                    changeColor(Tbutton, false);
                    Tbutton.setChecked(false);
                } else {
                    if (DashboardActivity.sharedPreferences.getString(getResources().getString(R.string.firewall_mode), "").equals("dhcp")) {
                        changeColor(Tbutton, true);
                        Tbutton.setChecked(true);
                    }
                }
            }
        } else {
            Utility.hideProgress();
            Utility.alertMessage(FirewallModeActivity.this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
            if (DashboardActivity.sharedPreferences.getString(getResources().getString(R.string.firewall_mode), "").equals("wifi")) {
                changeColor(Tbutton, false);
                Tbutton.setChecked(false);
            } else {
                if (DashboardActivity.sharedPreferences.getString(getResources().getString(R.string.firewall_mode), "").equals("dhcp")) {
                    changeColor(Tbutton, true);
                    Tbutton.setChecked(true);
                }
            }
        }
    }

    /**
     * The parameter shadows the field. When state is true, the right (DHCP) label gets the primary
     * colour and the left label turns white; false does the reverse.
     */
    void changeColor(JellyToggleButton Tbutton, boolean state) {
        if (state) {
            Tbutton.setRightTextColor(getResources().getColor(R.color.colorPrimary));
            Tbutton.setLeftTextColor(getResources().getColor(R.color.white));
        } else {
            Tbutton.setRightTextColor(getResources().getColor(R.color.white));
            Tbutton.setLeftTextColor(getResources().getColor(R.color.colorPrimary));

        }
    }

    /**
     * Clicking Ok closes every activity in the task and then ends the process, so the app has to
     * be started again to reach the device in its new mode. A mode other than these two gets a
     * dialog with only its title and icon.
     */
    void showAlert(String mode) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(FirewallModeActivity.this);
        builder.setTitle("Mode changed succesfully.");
        builder.setIcon(R.drawable.ic_warning);
        if (mode.equals("wifi")) {
            builder.setMessage("Firewall is on WIFI Mode \nRestart app after sometime.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finishAffinity();
                    System.exit(0);
                }
            });

        } else {
            if (mode.equals("dhcp")) {
                builder.setMessage("Firewall is on DHCP Mode \nRestart app after sometime.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finishAffinity();
                        System.exit(0);
                    }
                });
            }
        }
        builder.show();

    }
}
