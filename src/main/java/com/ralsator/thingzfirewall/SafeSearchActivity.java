/*
 * Safe-search toggle screen: its switch reflects the "is_safesearch" entry in DashboardActivity's
 * shared preferences, and each flip sends "1" or "0" to Constants.URL_SAFE_SEARCH with
 * JsonTaskFirewall. onJSONResponseListener takes the reply and saves the returned value, moving
 * the switch to agree. If the reply is a refusal or can't be parsed, the switch falls back to the
 * saved value. Listeners are attached in onCreate only after iniViews has looked up the views and
 * applied the saved state.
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
 * Hands itself to each JsonTaskFirewall as the first argument; the reply is processed in
 * onJSONResponseListener.
 */
public class SafeSearchActivity extends AppCompatActivity  implements JsonTaskFirewall.JSONResponseListener {
    /**
     * One dialog for the screen's whole life, built in iniViews and closed by the reply handler.
     */
    private ProgressDialog progressDialog;
    private SwitchButton Tbutton;
    private ImageView IV_Back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_safe_search);
        // Comes before the listener setup because IV_Back and Tbutton are still null until it
        // runs.
        iniViews();
        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered after the saved state is applied, so that initial setChecked call triggers no
        // request.
        Tbutton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // With the animation off for good, a later revert by setChecked does not fire this
                // listener again
                Tbutton.setEnableEffect(false);
                // "1" stands for on and "0" for off, matching what the server returns in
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
     * Nothing is sent without Wi-Fi; a no-connection toast is shown instead. Exceptions from JSON
     * building or task start are only printed.
     */
    private void sendRequest(String status){
        try {
            if (Utility.isWifiConnected(this)) {
                Utility.progressDialog(this,progressDialog);
                Utility.checkDialogStatus(this,progressDialog);
                // HTTP mode sends the status inside a JSON object {"status": status}. HTTPS mode
                // sends it as the string "?status=" plus status, for example "?status=0".
                if(NetworkModeSingleton.getInstance().getNetworkMode(this,Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)){
                    new JsonTaskFirewall(this,new JSONObject().put("status",status)).execute(Constants.URL_SAFE_SEARCH);
                }else if(NetworkModeSingleton.getInstance().getNetworkMode(this,Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)){
                    new JsonTaskFirewall(this,"?status="+status).execute(Constants.URL_SAFE_SEARCH);
                }


            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void iniViews(){
        IV_Back = findViewById(R.id.IV_Back);
        progressDialog = new ProgressDialog(this);
        Tbutton = findViewById(R.id.is_safe_search_enable);
      // An absent "is_safesearch" key yields "", so the switch starts off; it starts on only for
      // exactly "1".
      if(DashboardActivity.sharedPreferences.getString("is_safesearch","").equals("1")){
            Tbutton.setChecked(true);
        }else{
            Tbutton.setChecked(false);
        }

    }

    @Override
    public void onJSONResponseListener(Object response) {
        // A reply that is not a String makes this cast throw, and the catch below then restores
        // the switch.
        String str = (String) response;
        try{
            JSONObject json = new JSONObject(str);
            // Success means the "status" field reads exactly "true"; everything else is treated as
            // a refusal.
            if (json.getString("status").equals("true")) {
                String safeSearchResponse = json.getString("response");
                // The returned value is persisted first. Anything besides "1" or "0" is saved yet
                // does not move the switch.
                DashboardActivity.editor.putString("is_safesearch", safeSearchResponse).apply();
                if(safeSearchResponse.equals("1")){
                    Tbutton.setChecked(true);
                }else if(safeSearchResponse.equals("0")) {
                    Tbutton.setChecked(false);
                }


            }else{
               // On refusal the server's message is shown, and the switch goes back to the
               // stored value.
               Toast.makeText(this,json.getString("response"),Toast.LENGTH_SHORT).show();
               Tbutton.setChecked(DashboardActivity.sharedPreferences.getString("is_safesearch","").equals("1"));

            }
            // Closes the dialog after either the accepted or the refused path.
            progressDialog.dismiss();
        }catch (Exception e){
            // Reached on malformed JSON, a missing key or a non-String reply. The dialog is closed
            // if showing, and the switch follows the saved "is_safesearch" value, so a saved ""
            // turns it off.
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(DashboardActivity.sharedPreferences.getString("is_safesearch","").equals("1")){
                Tbutton.setChecked(true);
            }else{
                Tbutton.setChecked(false);
            }
        }

    }

}
