/*
 * Gaming toggle screen: a switch mirrors the "is_games" value kept in DashboardActivity's shared
 * preferences, and flipping it sends "1" or "0" to Constants.URL_GAMING through JsonTaskFirewall.
 * The reply is handled in onJSONResponseListener, which stores the server's value and sets the
 * switch to match. When the server refuses or the reply can't be read, the switch is put back to
 * the stored value. iniViews has to run before the listeners are attached, because it fills the
 * view fields and sets the starting switch state.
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
 * Passed as the first argument to every JsonTaskFirewall it starts; the reply comes back as a
 * String in onJSONResponseListener.
 */
public class GamingActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {
    /**
     * Created once in iniViews and reused for each request; the reply handler dismisses it.
     */
    private ProgressDialog progressDialog;
    private SwitchButton Tbutton;
    private ImageView IV_Back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gaming);
        // Must run first: it assigns IV_Back and Tbutton, which the next lines dereference.
        iniViews();
        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Attached only after iniViews has set the starting state, so loading the stored value
        // sends no request.
        Tbutton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // With the animation off for good, a later revert by setChecked does not fire this
                // listener again
                Tbutton.setEnableEffect(false);
                // Checked maps to "1" and unchecked to "0", the same two values the server sends
                // back in "response".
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
        Tbutton = findViewById(R.id.is_gaming_enable);
        progressDialog = new ProgressDialog(this);

        // A missing "is_games" key reads as "", which leaves the switch off; only the exact string
        // "1" turns it on.
        if(DashboardActivity.sharedPreferences.getString("is_games","").equals("1")){
            Tbutton.setChecked(true);
        }else{
            Tbutton.setChecked(false);
        }

    }

    /**
     * Sends the wanted state only while Wi-Fi is connected; otherwise it shows a toast and sends
     * nothing. An exception from building the JSON or starting the task is printed and dropped.
     */
    private void sendRequest(String status){
        try {
            if (Utility.isWifiConnected(this)) {
                Utility.progressDialog(this,progressDialog);
                Utility.checkDialogStatus(this,progressDialog);
                // The stored network mode decides how the status travels. In HTTP mode it goes as
                // the JSON object {"status": status}; in HTTPS mode it goes as the string
                // "?status=" plus status, e.g. "?status=1".
                if(NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)){
                    new JsonTaskFirewall(this,new JSONObject().put("status",status)).execute(Constants.URL_GAMING);
                }else if(NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)){
                    new JsonTaskFirewall(this,"?status="+status).execute(Constants.URL_GAMING);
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
        // The reply is cast to String; any other type throws ClassCastException, which the catch
        // below handles like unreadable JSON.
        String str = (String) response;
        try{
            JSONObject json = new JSONObject(str);
            // Only the text "true" in "status" counts as success; any other value takes the
            // refusal branch.
            if (json.getString("status").equals("true")) {
                String gamingResponse = json.getString("response");
                // The server's value is saved before the switch is touched. A value other than "1"
                // or "0" is still stored but leaves the switch as it is.
                DashboardActivity.editor.putString("is_games", gamingResponse).apply();
                if(gamingResponse.equals("1")){
                    Tbutton.setChecked(true);
                }else if(gamingResponse.equals("0")) {
                    Tbutton.setChecked(false);
                }


            }else{
               // If the server refuses, its text is shown and the switch goes back to the stored
               // value.
               Toast.makeText(this,json.getString("response"),Toast.LENGTH_SHORT).show();
               Tbutton.setChecked(DashboardActivity.sharedPreferences.getString("is_games","").equals("1"));

            }
            // Reached after both the accepted and the refused branch.
            progressDialog.dismiss();
        }catch (Exception e){
            // Covers unparsable text, a missing "status" or "response" key and a non-String reply.
            // The dialog is closed if still open, and the switch is reset from the stored
            // "is_games" value; a stored "" sets it off.
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(DashboardActivity.sharedPreferences.getString("is_games","").equals("1")){
                Tbutton.setChecked(true);
            }else{
                Tbutton.setChecked(false);
            }
        }

    }
}
