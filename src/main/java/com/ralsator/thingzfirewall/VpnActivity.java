/*
 * VPN toggle screen: a switch tracks the "is_vpn" value in DashboardActivity's shared preferences,
 * and flipping it sends "1" or "0" to Constants.URL_VPN using JsonTaskFirewall.
 * onJSONResponseListener reads the reply, records the returned value and sets the switch from it.
 * On a refusal or an unreadable reply the switch returns to the recorded value. A separate text
 * view opens VpnSetupActivity. iniViews must run before any listener is attached, because it finds
 * the views and loads the saved state.
 */
package com.ralsator.thingzfirewall;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.suke.widget.SwitchButton;
import com.ralsator.thingzfirewall.activity.DashboardActivity;
import com.ralsator.thingzfirewall.activity.VpnSetupActivity;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import org.json.JSONObject;

/**
 * Passes itself to every JsonTaskFirewall it starts; the reply is handled in
 * onJSONResponseListener.
 */
public class VpnActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {
    /**
     * Created in iniViews and reused across requests; the reply handler closes it.
     */
    private ProgressDialog progressDialog;
    private SwitchButton Tbutton;
    private ImageView IV_Back;
    /**
     * Tappable text that leads to the VPN setup screen.
     */
    private TextView TV_VPN_setup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vpn);
        // Has to come first: IV_Back, TV_VPN_setup and Tbutton are null until it runs.
        iniViews();
        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts VpnSetupActivity on top of this screen; the switch and stored value are not
        // touched.
        TV_VPN_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VpnActivity.this,VpnSetupActivity.class));
            }
        });
        // Added after iniViews applied the stored state, so that first setChecked sends no
        // request.
        Tbutton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // With the animation off for good, a later revert by setChecked does not fire this
                // listener again
                Tbutton.setEnableEffect(false);
                // Checked sends "1" and unchecked sends "0", the same codes expected back in
                // "response".
                if(isChecked){
                    sendRequest("1");
                }else {
                    sendRequest("0");
                }

            }
        });

    }


    /**
     * Requires Wi-Fi: without it only a toast appears and no request goes out. An exception while
     * preparing or starting the task is printed and swallowed.
     */
    private void sendRequest(String status){
        try {
            if (Utility.isWifiConnected(this)) {
                Utility.progressDialog(this,progressDialog);
                Utility.checkDialogStatus(this,progressDialog);
                // HTTP mode wraps the status in a JSON object {"status": status}. HTTPS mode
                // passes the string "?status=" plus status, for instance "?status=0".
                if(NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)){
                    new JsonTaskFirewall(this,new JSONObject().put("status",status)).execute(Constants.URL_VPN);
                }else if(NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)){
                    new JsonTaskFirewall(this,"?status="+status).execute(Constants.URL_VPN);
                }

            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void iniViews(){
        progressDialog = new ProgressDialog(this);
        IV_Back = findViewById(R.id.IV_Back);
        Tbutton = findViewById(R.id.is_vpn_enable);
        TV_VPN_setup = findViewById(R.id.TV_VPN_setup);

        // A missing "is_vpn" key gives "", so the switch starts off; it starts on only for the
        // exact string "1".
        if(DashboardActivity.sharedPreferences.getString("is_vpn","").equals("1")){
            Tbutton.setChecked(true);
        }else{
            Tbutton.setChecked(false);
        }
    }

    @Override
    public void onJSONResponseListener(Object response) {
        // A reply of any type other than String throws here, and the catch below then restores the
        // switch.
        String str = (String) response;
        try{
            JSONObject json = new JSONObject(str);
            // The reply counts as accepted only when "status" is the text "true"; all else goes to
            // the refusal branch.
            if (json.getString("status").equals("true")) {
                String vpnResponse = json.getString("response");
                // The value is stored before the switch changes. If it is neither "1" nor "0" it
                // is still saved, but the switch keeps its position.
                DashboardActivity.editor.putString("is_vpn", vpnResponse).apply();
                if(vpnResponse.equals("1")){
                    Tbutton.setChecked(true);
                }else if(vpnResponse.equals("0")) {
                    Tbutton.setChecked(false);
                }


            }else{
               // If the request is refused, the server's text is shown and the switch goes back to
               // the stored value.
               Toast.makeText(this,json.getString("response"),Toast.LENGTH_SHORT).show();
               Tbutton.setChecked(DashboardActivity.sharedPreferences.getString("is_vpn","").equals("1"));

            }
            // Dismissed after both the accepted and the refused outcome.
            progressDialog.dismiss();
        }catch (Exception e){
            // Catches unparsable text, missing fields and a non-String reply. The dialog is closed
            // if open, and the switch is reset from the stored "is_vpn" value, so a stored ""
            // leaves it off.
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(DashboardActivity.sharedPreferences.getString("is_vpn","").equals("1")){
                Tbutton.setChecked(true);
            }else{
                Tbutton.setChecked(false);
            }
        }

    }
}
