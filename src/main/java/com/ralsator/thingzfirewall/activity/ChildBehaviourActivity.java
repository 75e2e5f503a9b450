/*
 * Shows a device's behaviour breakdown as a three-column grid of coloured percentage entries,
 * fetched from the firewall for the device passed in the launch intent. onCreate reads the device,
 * binds the views and sends the first request. Swipe-to-refresh and the refresh button send the
 * same request, and the reset button calls a different endpoint. Each request carries the device
 * MAC, either as a JSON body or as a query string depending on the stored network mode. The reply
 * comes back through onJSONResponseListener, which refills the list and rebuilds the grid, and
 * callFrom marks a reset so that only its reply shows the server message.
 */
package com.ralsator.thingzfirewall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.adapters.ChildBehaviourAdapter;
import com.ralsator.thingzfirewall.model.ChildBehaviourModel;
import com.ralsator.thingzfirewall.model.DeviceModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildBehaviourActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {
    private SwipeRefreshLayout SR_ChildBehaviour;
    private RecyclerView RV_ChildBehaviour;
    private DeviceModel model;
    /**
     * Created once in iniViews and reused; each successful reply clears it, refills it and hands
     * it to a newly built adapter.
     */
    private List<ChildBehaviourModel> list;
    /**
     * Holds "reset" between resetBehaviour and the handling of the next successful reply, and is
     * empty for ordinary loads.
     */
    private String callFrom = "";
    private TextView TV_Refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_behaviour);
        // iniIntent has to run before sendRequest, because both the request and iniRecycler read
        // the MAC from model.
        iniIntent();
        iniViews();

        sendRequest(Constants.URL_CHILD_BEHAVIOUR);
        SR_ChildBehaviour.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendRequest(Constants.URL_CHILD_BEHAVIOUR);
            }
        });
    }

    private void iniIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The device comes as a Parcelable under "deviceData", inside a bundle extra named
            // "deviceIntent"; if either is absent, model stays null.
            Bundle bundle = intent.getBundleExtra("deviceIntent");
            if (bundle != null) {
                model = bundle.getParcelable("deviceData");
                TextView TV_DeviceName = findViewById(R.id.TV_DeviceName);
                TV_DeviceName.setText(model.getDeviceName());
            }
        }
    }


    private void iniRecycler() {
        // The grid has three fixed columns, so seven entries fill two full rows and one cell of a
        // third.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        RV_ChildBehaviour.setLayoutManager(manager);
        RV_ChildBehaviour.setHasFixedSize(true);
        RV_ChildBehaviour.setNestedScrollingEnabled(false);
        String deviceMac = model.getDeviceMac();
        // A new adapter is built on every successful reply instead of updating the old one, and it
        // is given the device MAC along with the list.
        ChildBehaviourAdapter adapter = new ChildBehaviourAdapter(this, list, deviceMac);
        adapter.notifyDataSetChanged();
        RV_ChildBehaviour.setAdapter(adapter);
        // The stamp is day/month/year followed by a 12-hour time with an AM/PM marker, formatted
        // in the device's default locale at the moment the reply was handled.
        String dateTime = new SimpleDateFormat("dd/MM/yyyy, hh:mm a", Locale.getDefault()).format(new Date());
        TV_Refresh.setText("Last Updated " + dateTime);
    }

    private void sendRequest(String url) {
        // Only a Wi-Fi connection counts here; without it an alert is shown and no request is
        // sent.
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                // HTTP mode sends {"mac": ...} as a JSON object, and HTTPS mode appends "?mac=..."
                // to the URL; any other mode sends nothing.
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {

                    JSONObject object = new JSONObject();
                    object.put("mac", model.getDeviceMac());
                    new JsonTaskFirewall(this, object).execute(url);

                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {

                    String data = "?mac=" + model.getDeviceMac();
                    new JsonTaskFirewall(this, data).execute(url);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));

        }
    }

    private void iniViews() {
        list = new ArrayList<>();
        SR_ChildBehaviour = findViewById(R.id.SR_ChildBehaviour);
        RV_ChildBehaviour = findViewById(R.id.RV_ChildBehaviour);
        TV_Refresh = findViewById(R.id.TV_Refresh);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onJSONResponseListener(Object result) {
        // A null result means the request produced nothing, so only the progress dialog and the
        // refresh spinner are closed.
        String response = (String) result;
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // The status is compared as the text "true", not as a JSON boolean.
                if (status.equals("true")) {
                    list.clear();
                    Utility.hideProgress();
                    if (SR_ChildBehaviour.isRefreshing()) {
                        SR_ChildBehaviour.setRefreshing(false);
                    }
                    // Every element needs "color", "control" and "percentage" keys; a missing one
                    // throws into the catch below, which skips iniRecycler, so the grid is not
                    // rebuilt.
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ChildBehaviourModel model = new ChildBehaviourModel();
                        model.setColorCode(object.getString("color"));
                        model.setName(object.getString("control"));
                        model.setProgress(object.getInt("percentage"));
                        list.add(model);
                    }
                    iniRecycler();

                    // Only the reply to a reset shows the server's "message"; the flag is then
                    // cleared so later refreshes stay silent.
                    if (callFrom.equals("reset")) {
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        callFrom = "";
                    }
                } else {
                    Utility.hideProgress();
                    if (SR_ChildBehaviour.isRefreshing()) {
                        SR_ChildBehaviour.setRefreshing(false);
                    }
                    // When the status is not "true", the "response" field holds the text shown to
                    // the user.
                    Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utility.hideProgress();
                if (SR_ChildBehaviour.isRefreshing()) {
                    SR_ChildBehaviour.setRefreshing(false);
                }
            }
        } else {
            Utility.hideProgress();
            if (SR_ChildBehaviour.isRefreshing()) {
                SR_ChildBehaviour.setRefreshing(false);
            }
        }
    }

    public void resetBehaviour(View view) {
        sendRequest(Constants.URL_RESET_BEHAVIOUR);
        // The flag is set only after the request has been started; it is read later, when the
        // reply reaches onJSONResponseListener.
        callFrom = "reset";
    }

    /**
     * This is the button's handler, which sends the same load request as swipe-to-refresh.
     */
    public void onRefresh(View view) {
        sendRequest(Constants.URL_CHILD_BEHAVIOUR);
    }
}
