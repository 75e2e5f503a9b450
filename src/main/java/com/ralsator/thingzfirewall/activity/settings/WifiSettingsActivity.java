/*
 * Shows the Wi-Fi name and password saved in SharedPreferences and lets the user change them
 * through a dialog. The dialog checks its input, stores the values it will send in newName and
 * newPass, and posts them through sendRequest in the format that matches the current network mode.
 * Only when the reply counts as success does onJSONResponseListener copy newName and newPass into
 * the on-screen fields and the preferences. It then closes the app's activities so the user can
 * reconnect to the new network.
 */
package com.ralsator.thingzfirewall.activity.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.net.URLEncoder;
import java.util.Objects;

import org.json.JSONObject;

public class WifiSettingsActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {
    EditText edtPassword, edtWifiName;
    ImageView IV_back, IV_edit;
    Dialog dialog;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * These hold the values that are pending while the request is in flight. They are written to
     * the screen and to the preferences only after a successful reply, so a failed request leaves
     * the stored values unchanged.
     */
    String newPass = "";
    String newName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_settings);
        initViews();
        // initViews must run first, because it assigns IV_back.
        IV_back.setOnClickListener(view -> finish());
    }

    private void initViews() {
        sharedPreferences = getSharedPreferences(Constants.SP_APPLICATION, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        IV_back = findViewById(R.id.IV_Back);
        IV_edit = findViewById(R.id.TV_Edit);
        IV_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is pre-filled with the name currently shown, which is the saved name
                // until a change succeeds.
                editWifi(edtWifiName.getText().toString());
            }
        });
        edtPassword = findViewById(R.id.wifiPassword);
        edtPassword.setText(sharedPreferences.getString("wifiPassword", ""));
        // Both fields start read-only. They only display the stored values and are changed through
        // the edit dialog.
        edtPassword.setFocusableInTouchMode(false);
        edtPassword.clearFocus();
        edtWifiName = findViewById(R.id.wifiName);
        edtWifiName.setText(sharedPreferences.getString("wifiName", ""));
        edtWifiName.setFocusableInTouchMode(false);
        edtWifiName.clearFocus();
    }

    public void onEyeClick(View view) {
        // The icon's alpha doubles as the toggle state. At full alpha it is dimmed to 0.3 and the
        // password is masked. Any other alpha restores full alpha and shows plain text.
        if (view.getAlpha() == 1.0f) {
            view.setAlpha(0.3f);
            edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            view.setAlpha(1.0f);
            edtPassword.setTransformationMethod(null);
        }
    }

    public void editWifi(String wifiname) {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_edit_wifi);
        // The transparent window background lets the dialog layout draw its own shape. The width
        // is then forced to fill the screen, because a Dialog otherwise wraps its content.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        ImageView icon_cancel;
        Button btnSave;
        icon_cancel = dialog.findViewById(R.id.IV_cancel);
        EditText dialog_edtWifiName, dialog_edtConfirmPassword, dialog_edtNewPassword;
        dialog_edtWifiName=dialog.findViewById(R.id.dialog_wifi_name);
        dialog_edtNewPassword=dialog.findViewById(R.id.dialog_new_password);
        dialog_edtConfirmPassword=dialog.findViewById(R.id.dialog_confirmPassword);

        // The name field ignores touch focus until it is tapped once. The click handler below then
        // makes it editable and focuses it.
        dialog_edtWifiName.setFocusableInTouchMode(false);
        dialog_edtWifiName.clearFocus();
        dialog_edtWifiName.setText(wifiname);
        dialog_edtWifiName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_edtWifiName.setFocusableInTouchMode(true);
                dialog_edtWifiName.requestFocus();
            }
        });
        btnSave = dialog.findViewById(R.id.btnSave);
        icon_cancel.setOnClickListener(v -> dialog.dismiss());
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: an empty name is rejected, then blank passwords, then
                // matching passwords of 8 or more characters, then a mismatch. A rejected entry
                // returns early and leaves the dialog open.
                if(dialog_edtWifiName.getText().toString().equals("")){
                    Utility.alertMessage(WifiSettingsActivity.this,"Invalid Credentials","Please enter all information");
                    return;
                }
                if(dialog_edtNewPassword.getText().toString().equals("") && dialog_edtConfirmPassword.getText().toString().equals("")){
                    // Only Name is going to change.. Password will be old.
                    sendRequest( dialog_edtWifiName.getText().toString(),edtPassword.getText().toString(),edtPassword.getText().toString() );
                    newName = dialog_edtWifiName.getText().toString();
                    newPass = edtPassword.getText().toString();
                }else if(dialog_edtNewPassword.getText().toString().equals(dialog_edtConfirmPassword.getText().toString())){
                    // The length is checked only after the two entries match. For example,
                    // "abc12345" with the same confirmation passes at 8 characters, while
                    // "abc1234" is rejected.
                    if(dialog_edtNewPassword.getText().length() < 8){
                        Utility.alertMessage(WifiSettingsActivity.this,"Invalid Passwords","Password must be at least 8 characters.");
                        return;
                    }
                    // New password replaces the old one.
                    sendRequest( dialog_edtWifiName.getText().toString(),dialog_edtNewPassword.getText().toString(),edtPassword.getText().toString());
                    newName = dialog_edtWifiName.getText().toString();
                    newPass = dialog_edtNewPassword.getText().toString();

                }else if( !dialog_edtNewPassword.getText().toString().equals(dialog_edtConfirmPassword.getText().toString())){
                    Utility.alertMessage(WifiSettingsActivity.this,"Invalid Passwords","Please make sure you entered same passwords.");
                    return;
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the name with the new and old passwords. The format depends on the stored network
     * mode, and if the mode matches neither HTTP nor HTTPS, no request is sent.
     */
    private void sendRequest(String name, String newPassword, String oldPassword) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);

            try {

                if (NetworkModeSingleton.getInstance().getNetworkMode(WifiSettingsActivity.this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    // In HTTP mode the three values go as fields of a JSON body.
                    JSONObject body = new JSONObject()
                            .put("name", name)
                            .put("newpasswd", newPassword)
                            .put("oldpasswd", oldPassword);
                    new JsonTaskFirewall(this, body).execute(Constants.URL_WIFI_CONFIGURATION);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(WifiSettingsActivity.this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    // In HTTPS mode the same three values are URL-encoded as UTF-8 into a query
                    // string, so characters such as '&' or spaces in a password do not split the
                    // parameters.
                    String data = "?name=" + URLEncoder.encode(name, "UTF-8")
                            + "&newpasswd=" + URLEncoder.encode(newPassword, "UTF-8")
                            + "&oldpasswd=" + URLEncoder.encode(oldPassword, "UTF-8");
                    new JsonTaskFirewall(this, data).execute(Constants.URL_WIFI_CONFIGURATION);
                }

            } catch (Exception e) {

                e.printStackTrace();

            }
        } else {
            Utility.alertNoInternet(WifiSettingsActivity.this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onJSONResponseListener(Object json) {
        String result = (String) json;
        if (result != null) {
            try {
                // An empty reply is handled as success. The pending values are applied and a
                // success dialog names the network to reconnect to.
                if (result.isEmpty()) {

                    edtWifiName.setText(newName);
                    edtPassword.setText(newPass);
                    editor.putString("wifiPassword", newPass).apply();
                    editor.putString("wifiName", newName).apply();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Successful")
                            .setMessage("Wifi is configured Successfully.\nConnect to network "+newName)
                            .setIcon(R.drawable.ic_warning)
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialo, int which) {
                                    dialo.dismiss();
                                    // The OK button closes the edit dialog and then every activity
                                    // in the task.
                                    dialog.dismiss();
                                    finishAffinity();
                                }
                            }).show();
                }
                Utility.hideProgress();

                // An empty reply also reaches this line. Parsing "" throws a JSONException, which
                // the catch below handles by hiding the progress again.
                JSONObject jsonObject = new JSONObject(result);
                // A status of "true" applies the pending values, just as the empty-reply path
                // does. Any other status leaves the old values in place and asks the user to try
                // again.
                if (jsonObject.getString("status").equals("true")) {

                    edtWifiName.setText(newName);
                    edtPassword.setText(newPass);
                    editor.putString("wifiPassword", newPass).apply();
                    editor.putString("wifiName", newName).apply();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Successful")
                            .setMessage("Wifi is configured Successfully.")
                            .setIcon(R.drawable.ic_warning)
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialo, int which) {
                                    dialo.dismiss();
                                    dialog.dismiss();
                                    finishAffinity();
                                }
                            }).show();
                    // This message is shown in addition to the non-cancelable success dialog
                    // above.
                    Utility.alertMessage(this, "Successful", "Wifi is configured Successfully.");
                } else {
                    Utility.alertMessage(this, "Alert!", "An error has occurred. \nTry Again");
                }
            } catch (Exception e) {
                Utility.hideProgress();
                e.printStackTrace();
            }
        } else {
            // A null reply means no response arrived. The pending values are discarded and a
            // connection-failed alert is shown.
            Utility.hideProgress();
            Utility.alertNoInternet(WifiSettingsActivity.this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }
}
