/*
 * Social-media toggle screen: the switch shows the "is_social" value from DashboardActivity's
 * shared preferences, and toggling it posts "1" or "0" to Constants.URL_SOCIAL_MEDIA via
 * JsonTaskFirewall. The server's reply reaches onJSONResponseListener, which writes the returned
 * value back to the preferences and moves the switch to agree. A refusal or unreadable reply sends
 * the switch back to the stored value. iniViews must precede the listener setup in onCreate.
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
 * Supplies itself to each JsonTaskFirewall it creates; onJSONResponseListener receives the reply
 * text.
 */
public class SocialMediaActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {
    /**
     * Built once in iniViews, shown for each request and dismissed when a reply is handled.
     */
    private ProgressDialog progressDialog;
    private SwitchButton Tbutton;
    private ImageView IV_Back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_social_media);
        // Fills IV_Back and Tbutton; the listener calls below would fail on null fields without
        // it.
        iniViews();
        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Set only after the stored state is loaded, so the setChecked in iniViews does not send
        // anything.
        Tbutton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // With the animation off for good, a later revert by setChecked does not fire this
                // listener again
                Tbutton.setEnableEffect(false);
                // On becomes "1" and off becomes "0", the same codes the server reports back.
                if(isChecked){
                    sendRequest("1");
                }else {
                    sendRequest("0");
                }
            }
        });
    }



    private void iniViews(){
        IV_Back = findViewById(R.id.IV_Back);
        Tbutton = findViewById(R.id.is_social_media_enable);
        progressDialog = new ProgressDialog(this);
            // The default "" for a missing "is_social" key leaves the switch off; only "1"
            // switches it on.
            if(DashboardActivity.sharedPreferences.getString("is_social","").equals("1")){
            Tbutton.setChecked(true);
        }else{
            Tbutton.setChecked(false);
        }
    }

    /**
     * Without Wi-Fi it only shows a toast and sends nothing. Any exception while building or
     * starting the request is printed and ignored.
     */
    private void sendRequest(String status){
        try {
            if (Utility.isWifiConnected(this)) {
                Utility.progressDialog(this,progressDialog);
                Utility.checkDialogStatus(this,progressDialog);
                // The saved network mode chooses the format: HTTP sends a JSON object {"status":
                // status}, while HTTPS sends the string "?status=" followed by status, e.g.
                // "?status=1".
                if(NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)){
                    new JsonTaskFirewall(this,new JSONObject().put("status",status)).execute(Constants.URL_SOCIAL_MEDIA);
                }else if(NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)){
                    new JsonTaskFirewall(this,"?status="+status).execute(Constants.URL_SOCIAL_MEDIA);
                }

            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onJSONResponseListener(Object response) {
        // Any reply that is not a String fails this cast, and the catch block then restores the
        // switch.
        String str = (String) response;
        try{
            JSONObject json = new JSONObject(str);
            // Only the exact text "true" in "status" is accepted as success.
            if (json.getString("status").equals("true")) {
                String socialResponse = json.getString("response");
                // The returned value is stored first. Values other than "1" or "0" are kept in
                // preferences but leave the switch unchanged.
                DashboardActivity.editor.putString("is_social", socialResponse).apply();
                if(socialResponse.equals("1")){
                    Tbutton.setChecked(true);
                }else if(socialResponse.equals("0")) {
                    Tbutton.setChecked(false);
                }


            }else{
               // When the server refuses, its text is shown and the switch goes back to the
               // stored value.
               Toast.makeText(this,json.getString("response"),Toast.LENGTH_SHORT).show();
               Tbutton.setChecked(DashboardActivity.sharedPreferences.getString("is_social","").equals("1"));

            }
            // Runs after the success branch and after the refusal branch alike.
            progressDialog.dismiss();
        }catch (Exception e){
            // Handles bad JSON, a missing "status" or "response" field and a non-String reply. The
            // dialog is dismissed only if still visible, then the switch is reset from the stored
            // "is_social" value; a stored "" means off.
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(DashboardActivity.sharedPreferences.getString("is_social","").equals("1")){
                Tbutton.setChecked(true);
            }else{
                Tbutton.setChecked(false);
            }
        }

    }
}
