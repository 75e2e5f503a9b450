/*
 * Shows the devices reported by the firewall in a paged list, loading 20 at a time and letting the
 * user clear all of them or a selected set. onRequest and sendClearRequest send asynchronous
 * requests through JsonTaskFirewall, and both report back to onJSONResponseListener. Each request
 * first sets CURRENT_RESPONSE, and the callback uses that tag to decide how to read the reply. The
 * isOnScroll flag decides whether a device reply replaces the list and rebuilds the adapter
 * through iniRecycler, or appends rows to the existing adapter. isFetchData records whether
 * another page may exist, and it controls both paging and the "all" token used when clearing.
 */
package com.ralsator.thingzfirewall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.adapters.DevicesAdapter;
import com.ralsator.thingzfirewall.model.DeviceModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.EndlessRecyclerViewScrollListener;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkDevicesActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {


    private ImageView IV_Back,IV_Refresh,IV_ClearAll;
    private ScrollView CV_no_item_found;
    /**
     * Static, so this adapter and the list below are shared at class level rather than per
     * instance; iniViews replaces the list and iniRecycler replaces the adapter.
     */
    public static DevicesAdapter devicesAdapter;
    public static ArrayList<DeviceModel> devicesList;
    private RecyclerView RV_Devices;
    /**
     * isFetchData is true while the last page came back full, so more rows may exist. isOnScroll
     * is true while an append request from the scroll listener is in flight.
     */
    private boolean isFetchData = true, isOnScroll;
    /**
     * CURRENT_RESPONSE holds only the tag of the most recent request, so any reply is read as that
     * request's kind.
     */
    private String CURRENT_RESPONSE = "",notification,macAddress,callFrom;
    private ProgressBar PB_NetworkDevices;
    private SwipeRefreshLayout pullToRefresh;
    TextView selectedCount,cancel,selectAll;
    private EndlessRecyclerViewScrollListener scrollListener;
    private FloatingActionButton FB_delete;
    RelativeLayout toolBar,actionBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_devices);
        iniIntent();
        iniViews();
        IV_Back.setOnClickListener(view -> finish());
        // A refresh starts again from offset 0 and is treated as a fresh load, so the reply
        // replaces the list.
        IV_Refresh.setOnClickListener(view -> {
            onRequest("0");
            isOnScroll = false;
        });
        pullToRefresh.setOnRefreshListener(() -> {
            // Pull-to-refresh also drops the MAC from the notification intent, so the rebuilt
            // adapter gets an empty MAC instead of the one first passed in.
            macAddress = "";
            isOnScroll = false;
            onRequest("0");
        });
    }

    @Override
    public void onBackPressed() {
        // Assumes the LinearLayoutManager set in iniViews is still attached.
        LinearLayoutManager mLayoutManager = ((LinearLayoutManager)RV_Devices.getLayoutManager());
        int firstPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        // Back leaves the screen only when the first row is fully visible or the empty view is
        // showing. Otherwise the first press scrolls to the top.
        if (firstPosition == 0 || CV_no_item_found.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        }
        else{
            RV_Devices.smoothScrollToPosition(0);
        }
    }

    /**
     * items is the offset sent as "count", for example "0" for the first page or "20" for the
     * second. The reply comes back in onJSONResponseListener as GET_DEVICES.
     */
    private void onRequest(String items) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
                try {
                CURRENT_RESPONSE = "GET_DEVICES";
                // The stored network mode decides the wire format: a JSON body for HTTP and a
                // query string for HTTPS. If the mode matches neither constant, no request is
                // made.
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject().put("count",items)).execute(Constants.URL_DEVICES);
                }
                else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this,"?count="+items).execute(Constants.URL_DEVICES);
                }
            } catch (Exception e) {
                // A JSONException from put, or any other failure here, is only logged.
                e.printStackTrace();
            }
        }
        else{
            Utility.alertNoInternet(this,getResources().getString(R.string.connection_failed),getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * data must already be quoted JSON text, such as "\"clearAll\"" or the output of getClearData.
     */
    private void sendClearRequest(String data) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                CURRENT_RESPONSE = "CLEAR_DEVICES";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject().put("listname","devices").put("data",data)).execute(Constants.URL_CLEAR_LIST);
                }
                else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    // In HTTPS mode the value is wrapped in brackets, so a clear-all becomes
                    // ?listname=devices&data=["clearAll"]. In HTTP mode the same string goes into
                    // the "data" field unwrapped.
                    new JsonTaskFirewall(this,"?listname=devices&data=["+data+"]").execute(Constants.URL_CLEAR_LIST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            Utility.alertNoInternet(this,getResources().getString(R.string.connection_failed),getResources().getString(R.string.no_internet_connection));
        }
    }

    private void iniIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            callFrom = intent.getStringExtra("callFrom");
            notification = intent.getStringExtra("notification");
            // The MAC is read only when the intent marks this as a notification launch with the
            // exact string "true".
            if (notification != null && notification.equals("true")) {
                macAddress = intent.getStringExtra("mac");
            }
        }
    }

    private void iniViews() {
        IV_ClearAll = findViewById(R.id.clearAllDevices);
        IV_ClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(NetworkDevicesActivity.this, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // The menu item is matched by its visible title, so the text in
                        // attack_menu must stay exactly "Clear all".
                        if (item.getTitle().equals("Clear all")) {
                            // getChildCount counts the row views attached to the RecyclerView, not
                            // the list size. It is zero when the empty view is shown and the list
                            // is hidden.
                            if(RV_Devices.getChildCount() > 0 ) {
                                new AlertDialog.Builder(NetworkDevicesActivity.this)
                                        .setTitle("Clear all devices.")
                                        .setMessage("Are you sure you want to clear all the devices?")
                                        .setIcon(R.drawable.ic_warning)
                                        .setPositiveButton("Clear All", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                // Clear-all sends the quoted token clearAll, unlike
                                                // the "all" token that getClearData produces for a
                                                // full selection.
                                                sendClearRequest("\"clearAll\"");
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            }
                                        }).show();
                            }
                            else{
                                Utility.alertMessage(NetworkDevicesActivity.this,"No new devices.","No devices to clear.");
                            }
                        }
                        // Returning false leaves the click event unconsumed.
                        return false;
                    }
                });
                popup.inflate(R.menu.attack_menu);
                popup.show();
            }
        });
        // The shared list is recreated each time the views are set up, before the first request
        // fills it.
        devicesList = new ArrayList<>();
        PB_NetworkDevices = findViewById(R.id.PB_NetworkDevices);
        IV_Refresh = findViewById(R.id.IV_Refresh);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);
        RV_Devices = findViewById(R.id.RV_Devices);
        pullToRefresh = findViewById(R.id.pullToRefresh);
        IV_Back = findViewById(R.id.IV_Back);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        RV_Devices.setLayoutManager(mLayoutManager);
        RV_Devices.setHasFixedSize(true);
        RV_Devices.setNestedScrollingEnabled(false);
        RV_Devices.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Starts the first page load at offset 0.
        onRequest("0");
        // Retain an instance so that you can call `resetState()` for fresh searches
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                if(isFetchData) {
                    // Paging starts only after a full first page of at least 20 rows. If the first
                    // load returned fewer, the server is not asked again.
                    if (devicesList.size() >= 20) {
                        isOnScroll = true;
                        // The number of loaded rows is the next offset: after 20 rows the request
                        // sends count=20, after 40 it sends count=40.
                        onRequest(String.valueOf(totalItemsCount));
                    }
                }
            }
        };
        isOnScroll = false;

        selectedCount = findViewById(R.id.TV_selected_count);
        toolBar = findViewById(R.id.toolbar);
        actionBar = findViewById(R.id.actionBar);
        cancel = findViewById(R.id.TV_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves selection mode. It clears the adapter's selection and swaps the
                // action bar and delete button back to the normal toolbar.
                devicesAdapter.clearSelection();
                actionBar.setVisibility(View.GONE);
                FB_delete.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                selectAll.setText("Select All");
            }
        });
        selectAll = findViewById(R.id.TV_select_all);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting all covers only the rows loaded so far, so getClearData sends "all"
                // only once no further page is expected.
                selectAll();
                selectAll.setText("All Selected");
            }
        });
        FB_delete = findViewById(R.id.FB_delete);
        FB_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows only while rows are displayed. Its message counts the rows
                // currently selected in the adapter.
                if(RV_Devices.getChildCount() > 0 ) {
                    new AlertDialog.Builder(NetworkDevicesActivity.this)
                            .setTitle("Remove Devices.")
                            .setMessage("Are you sure you want to remove " + devicesAdapter.getSelectedItems().size() + " devices?")
                            .setIcon(R.drawable.ic_warning)
                            .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // The selected ids become either the "all" token or a quoted,
                                    // comma-joined list before they are sent.
                                    sendClearRequest(getClearData(devicesAdapter.getSelectedIds()));
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Toggles one row and switches the header to match. With any row selected, the action bar with
     * its count and the delete button replace the toolbar. With none, the toolbar returns.
     */
    private void toggleSelection(int position) {
        devicesAdapter.toggleSelection(position);
        int count = devicesAdapter.selectedItemCount();
        if (count == 0) {
            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
        } else {
            selectedCount.setText(count + " Selected");
            actionBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.VISIBLE);
            toolBar.setVisibility(View.GONE);
        }
    }

    /**
     * When every row in the adapter is selected and the last page has been loaded, the single
     * token "all" is sent instead of listing ids. Otherwise each id is quoted and comma-joined, so
     * ids a and b become "a","b".
     */
    private String getClearData(List<String> data){
        // isFetchData false means the last reply returned fewer than 20 rows or failed, so no
        // further page is expected.
        if(data.size() == devicesAdapter.getItemCount() && !isFetchData){
            return "\"all\"";
        }
        return "\"" + TextUtils.join("\",\"", data) + "\"";
    }

    private void selectAll() {
        // Uses the same count-based header switching as toggleSelection.
        devicesAdapter.selectAll();
        int count = devicesAdapter.selectedItemCount();
        if (count == 0) {
            actionBar.setVisibility(View.GONE);
            FB_delete.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
        }
        else {
            selectedCount.setText(count + " Selected");
            actionBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.VISIBLE);
            toolBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onJSONResponseListener(Object json) {
        // JsonTaskFirewall is expected to deliver the body as a String. A null means the request
        // produced no body.
        String response = (String) json;
        if(response != null){
            try {
                JSONObject jsonObject = new JSONObject(response);
                switch (CURRENT_RESPONSE) {
                    case "GET_DEVICES":
                        // A fresh load empties the list before the status is checked, so a failed
                        // fresh load leaves it empty and iniRecycler shows the empty view.
                        if (!isOnScroll) {
                            devicesList.clear();
                        }
                        String status = jsonObject.getString("status");

                        if (status.equals("true")) {

                            // The active count goes into a shared static on Constants, where other
                            // screens can read it.
                            Constants.activeDevicesCount = jsonObject.getInt("active_count");
                            JSONArray devices = jsonObject.getJSONArray("response");
                            for (int i = 0; i < devices.length(); i++) {
                                JSONObject dev = devices.getJSONObject(i);
                                DeviceModel tempDevice = new DeviceModel();
                                tempDevice.setDeviceName(dev.getString("host"));
                                tempDevice.setDeviceIP(dev.getString("ip"));
                                tempDevice.setDeviceMac(dev.getString("mac"));
                                tempDevice.setDeviceStatus(dev.getString("active"));
                                tempDevice.setDeviceType(dev.getString("type"));
                                tempDevice.setDeviceId(dev.getInt("device_id"));
                                devicesList.add(tempDevice);
                            }
                            // A full page of 20 allows another scroll load. A page of 7, for
                            // example, ends paging.
                            isFetchData = devices.length() == 20;

                        }
                        else{
                            // A false status stops paging. Its message is toasted only for fresh
                            // loads, so a failed scroll load fails silently.
                            isFetchData = false;
                            if(!isOnScroll){
                                Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();

                            }
                        }

                        // A fresh load rebuilds the adapter. A scroll load keeps the existing
                        // adapter, hides the progress indicators, resets the scroll listener so it
                        // can fire again, and redraws with the appended rows.
                        if (!isOnScroll) {
                            selectAll.setText("Select All");
                            iniRecycler();
                        }
                        else{
                            if (pullToRefresh.isRefreshing()) {
                                pullToRefresh.setRefreshing(false);
                            }
                            if(PB_NetworkDevices != null) {
                                PB_NetworkDevices.setVisibility(View.GONE);
                            }
                            selectAll.setText("Select All");
                            Utility.hideProgress();
                            scrollListener.resetState();
                            devicesAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "CLEAR_DEVICES":
                        Utility.hideProgress();
                        String status1 = jsonObject.getString("status");
                        // The status comparisons are case-sensitive: this reply is checked for
                        // "True", while the device reply is checked for "true".
                        if (status1.equals("True")) {
                            Utility.alertMessage(this,"Alert",jsonObject.getString("response"));
                            isOnScroll = false;
                            // After a successful clear the list is reloaded from offset 0 as a
                            // fresh load.
                            onRequest("0");
                        }
                        else{
                            Utility.alertMessage(this,"Alert","Unable to remove devices.");
                        }
                        break;
                }
            } catch (Exception e) {
                if (pullToRefresh.isRefreshing()) {
                    pullToRefresh.setRefreshing(false);
                }
                if(PB_NetworkDevices != null) {
                    PB_NetworkDevices.setVisibility(View.GONE);
                }
                Utility.hideProgress();
                pullToRefresh.setVisibility(View.GONE);
                CV_no_item_found.setVisibility(View.VISIBLE);
                RV_Devices.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
                FB_delete.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }
        else{
            // A null response gets the same empty-state treatment as a parse failure.
            if (pullToRefresh.isRefreshing()) {
                pullToRefresh.setRefreshing(false);
            }
            if(PB_NetworkDevices != null) {
                PB_NetworkDevices.setVisibility(View.GONE);
            }
            Utility.hideProgress();
            pullToRefresh.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_Devices.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            FB_delete.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called only after a fresh load. It stops the refresh indicators, then either builds a new
     * adapter over devicesList or shows the empty view when no rows came back.
     */
    private void iniRecycler() {
            if (pullToRefresh.isRefreshing()) {
                pullToRefresh.setRefreshing(false);
            }
            if(PB_NetworkDevices != null) {
                PB_NetworkDevices.setVisibility(View.GONE);
            }
            Utility.hideProgress();
            if (devicesList.size() > 0) {
                // The notification form of the adapter also receives the MAC read from the intent,
                // or an empty string after a pull-to-refresh.
                if (!"true".equals(notification)) {
                    devicesAdapter = new DevicesAdapter(this, devicesList, callFrom, notification);
                } else {
                    devicesAdapter = new DevicesAdapter(this, devicesList, callFrom, notification, macAddress);
                }
                devicesAdapter.notifyDataSetChanged();
                devicesAdapter.setItemClick(new DevicesAdapter.OnItemClick() {
                    @Override
                    public void onItemClick(View view, DeviceModel data, int position) {
                        // While any row is selected, a tap toggles selection. Otherwise the tap is
                        // passed to the adapter's changeActivity for that row.
                        if (devicesAdapter.selectedItemCount() > 0) {
                            toggleSelection(position);
                        } else {
                            devicesAdapter.changeActivity(position);
                        }
                        int itemCount = devicesAdapter.getItemCount();
                        int selectedCount = devicesAdapter.selectedItemCount();
                        // Keeps the select-all label in step after each tap: "All Selected" only
                        // when every loaded row is selected.
                        if(itemCount == selectedCount){
                            selectAll.setText("All Selected");
                        }
                        else{
                            selectAll.setText("Select All");
                        }
                    }

                    @Override
                    public void onLongPress(View view, DeviceModel data, int position) {
                        // A long press always toggles, and it is the way to enter selection mode
                        // from an empty selection.
                        toggleSelection(position);
                    }
                });
                RV_Devices.setAdapter(devicesAdapter);
                actionBar.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                FB_delete.setVisibility(View.GONE);
                pullToRefresh.setVisibility(View.VISIBLE);
                CV_no_item_found.setVisibility(View.GONE);
                RV_Devices.setVisibility(View.VISIBLE);
                // The scroll listener is added again on every rebuild, then reset so its page
                // counting starts from the new list.
                RV_Devices.addOnScrollListener(scrollListener);
                scrollListener.resetState();
            }
            else {
                // With no rows, the empty view replaces the list and any selection UI is hidden.
                pullToRefresh.setVisibility(View.GONE);
                CV_no_item_found.setVisibility(View.VISIBLE);
                RV_Devices.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                FB_delete.setVisibility(View.GONE);
            }
    }
}
