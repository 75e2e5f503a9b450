/*
 * Manages the firewall's VPN from the phone: it turns the VPN on or off, shows and edits the
 * public IP, resets the VPN password, saves the client profile and links to the client app. Every
 * server call goes through JsonTaskFirewall with this activity as the listener. Before each call a
 * tag is stored in CURRENT_RESPONSE, and onJSONResponseListener uses that tag to choose how the
 * reply is parsed and which views change. The VPN state is mirrored in DashboardActivity's shared
 * "is_vpn" preference, which is read at start to set the switch and written back after a confirmed
 * toggle. Most calls first require Wi-Fi through Utility.isWifiConnected; without it an alert or
 * toast is shown and nothing is sent.
 */
package com.ralsator.thingzfirewall.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.suke.widget.SwitchButton;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back, install and download buttons, and as the response
 * listener for every request it starts.
 */
public class VpnSetupActivity extends AppCompatActivity implements View.OnClickListener, JsonTaskFirewall.JSONResponseListener {
    TextView downloadProfileButton, installOpenvpnButton,tv_reset,reset_btn,tv_configure_port,tv_public_ip_name,tv_edit,tv_cancel;
    EditText et_public_ip_name;
    ImageView IV_Back,iv_edit,iv_cancel,iv_update,iv_reset_pass;
    /**
     * Used only by the VPN toggle path; the status branch of the response handler dismisses it,
     * while the other requests use Utility's shared progress.
     */
    ProgressDialog progressDialog;
    private SwitchButton Tbutton;
    /**
     * Tag of the most recently sent request; each request overwrites it, so every reply is parsed
     * under the latest tag. An empty or unknown tag matches no branch in the response handler.
     */
    String CURRENT_RESPONSE = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vpn_setup);
        iniViews();
        // Attached only after iniViews has set the switch from the stored preference, so that
        // first setChecked sends no request; only later changes post a status.
        Tbutton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // With the animation off for good, a later revert by setChecked does not fire this
                // listener again
                Tbutton.setEnableEffect(false);
                // Checked maps to "1" and unchecked to "0", the same values the response handler
                // stores under "is_vpn".
                if (isChecked) {
                    sendRequest("1");
                } else {
                    sendRequest("0");
                }
            }
        });

    }

    //Initialize Xml Ids
    private void iniViews() {
        progressDialog = new ProgressDialog(this);
        IV_Back = findViewById(R.id.IV_Back);
        downloadProfileButton = findViewById(R.id.download_profile);
        installOpenvpnButton = findViewById(R.id.install_openvpn);
        Tbutton = findViewById(R.id.is_vpn_enable);
        tv_reset=findViewById(R.id.TV_VPN_Password);
        reset_btn=findViewById(R.id.reset_btn);
        tv_public_ip_name=findViewById(R.id.TV_Public_IP_Name);
        et_public_ip_name=findViewById(R.id.ET_Public_IP_Name);
        iv_edit=findViewById(R.id.IV_Edit);
        tv_configure_port=findViewById(R.id.TV_configureport);
        iv_cancel=findViewById(R.id.IV_cancel);
        iv_update=findViewById(R.id.IV_update);
        tv_edit=findViewById(R.id.TV_Edit);
        tv_cancel=findViewById(R.id.TV_cancel);
        iv_reset_pass=findViewById(R.id.iv_change_password);
        // A missing preference reads as the empty string and leaves the switch off; only the exact
        // value "1" turns it on.
        String isEnable = DashboardActivity.sharedPreferences.getString("is_vpn", "");
        if (isEnable.equals("1")) {
            Tbutton.setChecked(true);
        } else {
            Tbutton.setChecked(false);
        }

        //Add Listeners
        IV_Back.setOnClickListener(this);
        downloadProfileButton.setOnClickListener(this);
        installOpenvpnButton.setOnClickListener(this);

        // Returns the icon row to display mode: the edit icon is shown, the update and cancel
        // icons are hidden, and the label takes the place of the input.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_edit.setVisibility(View.VISIBLE);
                iv_update.setVisibility(View.GONE);
                iv_cancel.setVisibility(View.GONE);
                tv_public_ip_name.setVisibility(View.VISIBLE);
                et_public_ip_name.setVisibility(View.GONE);
            }
        });

        tv_configure_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(VpnSetupActivity.this,ConfigurePortActivity.class));
            }
        });

        // The icon and the button below both start the same password reset request.
        iv_reset_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });

        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editVPNIP();
            }
        });
        // Leaves edit mode without sending anything; the input keeps its text but is hidden, and
        // tv_edit is relabeled so its next tap enters edit mode again.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_edit.setText(getResources().getString(R.string.edit));
                tv_cancel.setVisibility(View.GONE);
                et_public_ip_name.setVisibility(View.GONE);
                tv_public_ip_name.setVisibility(View.VISIBLE);
            }
        });
        // Fetches the current public IP and password as soon as the views are wired, so both
        // fields fill in on open.
        setVPNIP();
    }
    /**
     * Requests the initial credentials with an empty JSON body; the reply is handled under
     * VPN_PUBLIC_IP and fills both the IP label and the password field.
     */
    private void setVPNIP() {

        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            CURRENT_RESPONSE = "VPN_PUBLIC_IP";
            new JsonTaskFirewall(this, new JSONObject()).execute("/vpninitialcredentials");
        } else {
            Utility.hideProgress(this);
            Utility.alertMessage(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * The label of tv_edit doubles as the mode flag: while it reads the edit string a tap enters
     * edit mode, and while it reads the save string a tap submits. Example: the first tap copies
     * the shown IP into the input and relabels the button to save; the second tap posts the typed
     * value, and only a successful reply switches back.
     */
    private void editVPNIP() {
        if(tv_edit.getText().toString().equals(getResources().getString(R.string.edit))) {
            tv_edit.setText(getResources().getString(R.string.save));
            String ip = tv_public_ip_name.getText().toString();
            et_public_ip_name.setVisibility(View.VISIBLE);
            et_public_ip_name.requestFocus();
            tv_public_ip_name.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.VISIBLE);
            et_public_ip_name.setText(ip);
        }
        else{
            // An empty entry marks the field with an error and sends nothing, so edit mode stays
            // open.
            if (et_public_ip_name.getText().toString().isEmpty()) {
                et_public_ip_name.setError(getResources().getString(R.string.required));
            } else {
                if (Utility.isWifiConnected(this)) {
                    Utility.showProgress(this);
                    String ip = et_public_ip_name.getText().toString();
                    try {
                        // HTTP mode sends the value in a JSON body and HTTPS mode sends it as a
                        // query string on the same path; both are tagged VPN_RESET_IP.
                        if(NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                            JSONObject obj=new JSONObject();
                            obj.put("vpnIP",ip);
                            CURRENT_RESPONSE = "VPN_RESET_IP";
                            new JsonTaskFirewall(this, obj).execute("/getvpnpublicip");
                        }else if(NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)){
                            CURRENT_RESPONSE = "VPN_RESET_IP";
                            new JsonTaskFirewall(this, "?vpnIP="+ip).execute("/getvpnpublicip");
                            Log.e("TAG", "?vpnIP="+ip);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utility.hideProgress();
                    Utility.alertMessage(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
                }

            }
        }
    }
    /**
     * Asks the server to reset the VPN password with an empty body; the new password arrives in
     * the VPN_RESET branch. Without Wi-Fi only an alert is shown.
     */
    private void resetPassword() {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            CURRENT_RESPONSE = "VPN_RESET";
            new JsonTaskFirewall(this, new JSONObject()).execute("/vpnresetpasswd");
        } else {
            Utility.alertMessage(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    //Send Request
    private void sendRequest(String status) {
        // Uses the same two-mode scheme as the IP save: a JSON body {"status": value} for HTTP and
        // "?status=value" for HTTPS, both sent to Constants.URL_VPN.
        try {
            if (Utility.isWifiConnected(this)) {
                // Shows the activity's own progressDialog, which the status branch of the response
                // handler dismisses.
                Utility.progressDialog(this, progressDialog);
                Utility.checkDialogStatus(this, progressDialog);
                CURRENT_RESPONSE = "VPN_STATUS";
                if(NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject().put("status", status)).execute(Constants.URL_VPN);
                }else if(NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?status="+status).execute(Constants.URL_VPN);
                }
            } else {
                // Without Wi-Fi only a toast appears, and the switch stays where the user moved
                // it.
                Toast.makeText(this,getResources().getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields set in iniViews.
        if (view == IV_Back) {
            finish();
        } else if (view == installOpenvpnButton)  {
            try {
                // A non-null launch intent means the client package is installed, so only a toast
                // is shown; otherwise the store page is opened.
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("net.openvpn.openvpn");
                if (LaunchIntent != null) {
                    Toast.makeText(this,  "OpenVpn is Already Installed!", Toast.LENGTH_SHORT).show();
                } else {
                    installOpenvpn();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if (view == downloadProfileButton) {
                // Permission is checked before the request. If it is missing, the check starts the
                // system prompt and returns false, so nothing is sent on this tap.
                if (Utility.isWifiConnected(this)) {
                    if (checkStoragePermission(this)) {
                    CURRENT_RESPONSE = "VPN_CONFIGURATION";
                    Utility.showProgress(this);
                    new JsonTaskFirewall(this, new JSONObject()).execute("/vpnconfiguration");
                    }
                } else {
                    Utility.alertMessage(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
                }
            }

    }
    //install openVpn
    private void installOpenvpn() {
        // Builds a market URI for the client package's store listing; the flags open it in a new
        // task and document.
        String playstoreIntent = null;
        try {
            playstoreIntent = "market://details?id=net.openvpn.openvpn";
        } catch (Exception e) {

        }
        Intent myIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(playstoreIntent));
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivity(myIntent);
    }
    //Check Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 is the one checkStoragePermission passes. An empty grantResults, as after
        // a dismissed prompt, falls to the denied toast. On grant the check only runs again and
        // its result is ignored, so the profile is fetched on the next tap of the download button.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkStoragePermission(this);
        } else {
            Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
        }
    }
    //Check Permission
    public static boolean checkStoragePermission(Activity context) {
        // Returns true only when external storage write access is already granted. Otherwise it
        // asks for access and returns false at once, and the answer arrives later in
        // onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
            return false;
        } else {
            return true;
        }
    }

    //Download Config File
    private void downloadProfile() {
        // Queues a system download of the profile from Constants.MY_IP on the given port into the
        // root of external storage. A notification appears on completion and the file is hidden
        // from the downloads UI. If the download service is null, nothing is queued.
        try {
            DownloadManager mgr = (DownloadManager) getSystemService(Activity.DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse("https://" + Constants.MY_IP + ":5002/vpnconfiguration");
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setTitle("VPN Configuration");
            request.setDescription("Downloading");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(false);
            request.setDestinationUri(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/My Profile.ovpn"));
            if (mgr != null)
                mgr.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onJSONResponseListener(Object json) {
        // Utility's progress is hidden first for every reply, whatever its tag.
        Utility.hideProgress();
        String response = json.toString();
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status="";
                int position=-1;
                // Maps the stored tag to a branch number. An unknown or empty tag leaves position
                // at -1, and no branch runs.
                switch (CURRENT_RESPONSE) {
                    case "VPN_STATUS":
                        position = 0;

                        break;
                    case "VPN_CONFIGURATION":
                        position = 1;

                        break;
                    case "VPN_RESET":
                        position = 2;

                        break;
                    case "VPN_PUBLIC_IP":
                        position = 3;
                        break;
                    case "VPN_RESET_IP":
                        position = 4;
                        break;
                }
                switch (position)
                {
                    case 0:
                        // Example: {"status":"true","response":"1"} stores "1" under is_vpn,
                        // refreshes the dashboard's security list and sets the switch on. A
                        // response other than "1" or "0" is stored but leaves the switch
                        // unchanged.
                        if (jsonObject.getString("status").equals("true")) {
                            status = jsonObject.getString("response");
                            DashboardActivity.editor.putString("is_vpn", status).apply();
                            DashboardActivity.securityAdapter.notifyDataSetChanged();
                            if (status.equals("1")) {
                                Tbutton.setChecked(true);
                            } else if (status.equals("0")) {
                                Tbutton.setChecked(false);
                            }
                        } else {
                            // On failure the server message is shown and the switch returns to the
                            // stored value, so the UI matches the last confirmed state.
                            Toast.makeText(this,jsonObject.getString("response"),Toast.LENGTH_SHORT).show();
                            Tbutton.setChecked(DashboardActivity.sharedPreferences.getString("is_vpn", "").equals("1"));
                        }
                        progressDialog.dismiss();
                        break;
                    case 1:
                        // This branch and the reset branch compare against "True" with a capital
                        // letter, while the others use "true". Because equals is case-sensitive,
                        // the exact spelling from the server decides which branch succeeds.
                        if (jsonObject.getString("status").equals("True")) {
                            Utility.hideProgress();
                            final ProgressDialog pd = new ProgressDialog(this);
                            pd.setMessage("'Downloading..'");
                            pd.setCancelable(false);
                            pd.show();
                            // The profile text from "response" is written to the app's files
                            // directory. The dialog covers only that write, and the result picks
                            // the success or failure alert.
                            if (writeFileOnInternalStorage(this, "My Profile.ovpn", jsonObject.getString("response"))) {
                                pd.dismiss();
                                Utility.alertMessage(this,"Successfull", "Vpn Profile downloaded successfully.");
                            } else {
                                pd.dismiss();
                                Utility.alertMessage(this,"Alert", "Failed to download Vpn Profile.");
                            }
                        }
                        break;
                    case 2:
                        if (jsonObject.getString("status").equals("True")) {
                            Utility.hideProgress();
                            // Only the first element of the "response" array is read. An empty
                            // array or a missing key throws JSONException, which ends handling
                            // with the views unchanged.
                            JSONObject jsonObject1 = jsonObject.getJSONArray("response").getJSONObject(0);
                            String vpn_new_password = jsonObject1.getString("VPN New Password");
                            String msg = jsonObject1.getString("msg");
                            tv_reset.setText(vpn_new_password);
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        if (jsonObject.getString("status").equals("true")) {
                            Utility.hideProgress();
                            JSONObject jsonObject1 = jsonObject.getJSONArray("response").getJSONObject(0);
                            // The keys contain spaces and must match the server's names exactly.
                            String vpn_ip = jsonObject1.getString("VPN Public IP");
                            String vpn_pwd=jsonObject1.getString("VPN Passwd");
                            tv_public_ip_name.setText(vpn_ip);
                            tv_reset.setText(vpn_pwd);
                        }else{
                            Utility.hideProgress();
                        }
                        break;
                    case 4:
                            // On success the edit session closes: the input is hidden, the label
                            // shows the server's value, cancel is hidden and tv_edit is relabeled.
                            // On failure edit mode stays open with the typed value.
                            if (jsonObject.getString("status").equals("true")) {
                                Utility.hideProgress();
                                JSONObject jsonObject1 = jsonObject.getJSONArray("response").getJSONObject(0);
                                String vpn_public_ip = jsonObject1.getString("VPN Public IP");
                                et_public_ip_name.setVisibility(View.GONE);
                                tv_public_ip_name.setVisibility(View.VISIBLE);
                                tv_public_ip_name.setText(vpn_public_ip);
                                tv_cancel.setVisibility(View.GONE);
                                tv_edit.setText(getResources().getString(R.string.edit));
                            }
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            Utility.hideProgress();
        }
    }

    //Write File on the app's private internal storage
    public boolean writeFileOnInternalStorage(Context mcoContext, String sFileName, String sBody) {
        // Writes into the app's files directory under the given name, creating the directory and
        // file first if they are absent.
        File folder = mcoContext.getFilesDir();
        if (!folder.exists()) {
            folder.mkdir();
        }
        try {
            File gpxfile = new File(folder, sFileName);
            if (!gpxfile.exists()) {
                gpxfile.createNewFile();
            }
            // FileWriter without append mode truncates an existing file, so each call replaces the
            // previously saved profile.
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
            // Returns true only after the write and close succeed; any I/O error is printed and
            // reported as false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
