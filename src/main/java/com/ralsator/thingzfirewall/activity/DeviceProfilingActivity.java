/*
 * Shows the devices the firewall reports as profiled, loads them 20 at a time, and lets the user
 * clear profiles for selected rows or all at once. Each network call goes through JsonTaskFirewall
 * and comes back to onJSONResponseListener. That callback picks its branch from the static
 * CURRENT_RESPONSE tag, which is set just before each request. A list reply either replaces the
 * rows and rebuilds the adapter in iniRecycler, or appends a page and notifies the existing
 * adapter, depending on isOnScroll. Selection state lives in the adapter, and this class switches
 * between the normal toolbar and the selection action bar with its delete button.
 */
package com.ralsator.thingzfirewall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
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
import com.ralsator.thingzfirewall.adapters.DeviceProfileAdapter;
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

public class DeviceProfilingActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    /**
     * Static backing list for the adapter; it is cleared on a full reload and appended to on each
     * further page.
     */
    public static ArrayList<DeviceModel> devicesList;
    /**
     * Tag of the request sent last, set by onRequest and sendClearRequest and read by the response
     * callback to choose how to parse the reply; only the most recent tag is kept.
     */
    public static String CURRENT_RESPONSE = "";
    private ScrollView CV_no_item_found;
    private RecyclerView RV_Devices;
    private SwipeRefreshLayout pullToRefresh;
    /**
     * Replaced by a new instance in iniRecycler on every full reload that returns rows.
     */
    public static DeviceProfileAdapter devicesAdapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * isFetchData stays true while the last page came back full (20 rows) and gates further page
     * loads; isOnScroll marks the pending list request as an appended page rather than a full
     * reload.
     */
    private boolean isFetchData = true, isOnScroll;
    private ImageView IV_Back, IV_Refresh, IV_ClearAll;
    private ProgressBar PB_DeviceProfile;
    /**
     * Row index read by the URL_DELETE_PROFILING branch to mark that device as not profiled.
     */
    public static int adapterPosition;
    RelativeLayout actionBar;
    TextView selectAll;
    TextView selectedCount;

    RelativeLayout toolBar;
    TextView cancel;
    private FloatingActionButton FB_delete;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_real_profile);
        // iniViews must run first: it binds the views the listeners below use and also fires the
        // first page request.
        iniViews();
        IV_Back.setOnClickListener(view -> finish());
        IV_Refresh.setOnClickListener(view -> {
            // Clearing isOnScroll before requesting offset "0" makes the reply replace the list
            // instead of appending to it.
            isOnScroll = false;
            onRequest("0");
        });
        pullToRefresh.setOnRefreshListener(() -> {
            isOnScroll = false;
            onRequest("0");
        });
    }


    private void iniViews() {

        // Recreated on each onCreate, replacing whatever an earlier instance left in the static
        // field.
        devicesList = new ArrayList<>();
        PB_DeviceProfile = findViewById(R.id.PB_DeviceProfile);
        IV_Refresh = findViewById(R.id.IV_Refresh);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);
        RV_Devices = findViewById(R.id.RV_Devices);
        pullToRefresh = findViewById(R.id.pullToRefresh);
        IV_Back = findViewById(R.id.IV_Back);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RV_Devices.setLayoutManager(layoutManager);
        RV_Devices.setHasFixedSize(true);
        RV_Devices.setNestedScrollingEnabled(false);
        RV_Devices.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Initial load from offset 0; isOnScroll is still false, so the reply replaces the list.
        onRequest("0");

        IV_ClearAll = findViewById(R.id.clearAllProfiling);
        IV_ClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(DeviceProfilingActivity.this, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The item is matched by its visible title, so the menu resource's title
                        // must stay exactly "Clear all".
                        if (item.getTitle().equals("Clear all")) {
                            // getChildCount counts the row views currently attached, so any
                            // visible row means there is something to clear.
                            if (RV_Devices.getChildCount() > 0) {
                                new AlertDialog.Builder(DeviceProfilingActivity.this)
                                        .setTitle("Clear all profiles.")
                                        .setMessage("Are you sure you want to clear all the profiles?")
                                        .setIcon(R.drawable.ic_warning)
                                        .setPositiveButton("Clear All", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Sends the quoted token "clearAll" rather than an
                                                // id list; in HTTPS mode this becomes
                                                // data=["clearAll"].
                                                sendClearRequest("\"clearAll\"");
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                Utility.alertMessage(DeviceProfilingActivity.this, "No new profiles.", "No profiles to clear.");
                            }
                        }
                        // Returning false reports the click as not consumed; the dialog has
                        // already been shown by then.
                        return false;
                    }
                });
                //inflating menu from xml resource
                popup.inflate(R.menu.attack_menu);
                //displaying the popup
                popup.show();
            }
        });

        selectedCount = findViewById(R.id.TV_selected_count);
        toolBar = findViewById(R.id.toolbar);
        actionBar = findViewById(R.id.actionBar);
        cancel = findViewById(R.id.TV_cancel);
        selectAll = findViewById(R.id.TV_select_all);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving selection mode: the adapter drops its selection and the normal toolbar
                // comes back.
                devicesAdapter.clearSelection();
                actionBar.setVisibility(View.GONE);
                FB_delete.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                selectAll.setText("Select All");
            }
        });

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is changed only after selectAll has updated the count and the bars.
                selectAll();
                selectAll.setText("All Selected");
            }
        });

        FB_delete = findViewById(R.id.FB_delete);
        FB_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog text uses the adapter's selected count, for example "delete 3
                // profiles?".
                if (RV_Devices.getChildCount() > 0) {
                    new AlertDialog.Builder(DeviceProfilingActivity.this)
                            .setTitle("Delete Profiles.")
                            .setMessage("Are you sure you want to delete " +
                                    devicesAdapter.getSelectedItems().size() + " profiles?")
                            .setIcon(R.drawable.ic_warning)
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // getSelectedIds is reduced to "all" when every row is
                                    // selected and loaded, otherwise to a quoted, comma-joined
                                    // list.
                                    sendClearRequest(getClearData(devicesAdapter.getSelectedIds()));
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                }
            }
        });


        // Loads the next page when the user scrolls near the end. The offset sent is the number of
        // rows already held, so after one full page of 20 the request asks for count "20".
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (isFetchData) {
                    // A list of fewer than 20 rows means there is nothing more to fetch, so no
                    // extra request is made.
                    if (devicesList.size() >= 20) {
                        // Marks the reply as an append, so its rows are added to devicesList
                        // without rebuilding the adapter.
                        isOnScroll = true;
                        onRequest(String.valueOf(totalItemsCount));
                    }
                }
            }
        };

        isOnScroll = false;
    }


    @Override
    public void onBackPressed() {

        // Back first scrolls to the top, and a press from the top or from the empty-state view
        // leaves the screen. findFirstCompletelyVisibleItemPosition returns
        // RecyclerView.NO_POSITION (-1) when no row is fully shown, and that also triggers the
        // scroll.
        LinearLayoutManager layoutManager = (LinearLayoutManager) RV_Devices.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleItemPosition != 0 && CV_no_item_found.getVisibility() != View.VISIBLE) {
            RV_Devices.smoothScrollToPosition(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Asks the firewall for one page of profiled devices starting at offset count. The saved
     * network mode picks the form: HTTP mode puts count in a JSON body, HTTPS mode uses a query
     * string such as "?count=20". Without Wi-Fi nothing is sent and a no-connection alert is shown
     * instead.
     */
    private void onRequest(String count) {
        if (Utility.isWifiConnected(DeviceProfilingActivity.this)) {
            Utility.showProgress(DeviceProfilingActivity.this);
            // Must be set before the task starts so the callback parses the reply as a device
            // page.
            CURRENT_RESPONSE = "URL_PROFILED_DEVICES";
            try {
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey)
                        .equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject().put("count", count)).execute(Constants.URL_PROFILED_DEVICES);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey)
                        .equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?count=" + count).execute(Constants.URL_PROFILED_DEVICES);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            Utility.alertNoInternet(DeviceProfilingActivity.this,
                    getResources().getString(R.string.connection_failed),
                    getResources().getString(R.string.no_internet_connection));
    }

    /**
     * Asks the firewall to clear entries from the "profiling" list. data arrives already quoted,
     * for example "3","7": HTTP mode sends that string inside the JSON body, and HTTPS mode wraps
     * it in brackets to give data=["3","7"].
     */
    private void sendClearRequest(String data) {
        if (Utility.isWifiConnected(DeviceProfilingActivity.this)) {
            Utility.showProgress(DeviceProfilingActivity.this);
            try {
                CURRENT_RESPONSE = "CLEAR_PROFILINGS";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey)
                        .equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(this,
                            new JSONObject().put("listname", "profiling").put("data", data))
                            .execute(Constants.URL_CLEAR_LIST);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey)
                        .equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this,
                            "?listname=profiling&data=[" + data + "]")
                            .execute(Constants.URL_CLEAR_LIST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            Utility.alertNoInternet(DeviceProfilingActivity.this,
                    getResources().getString(R.string.connection_failed),
                    getResources().getString(R.string.no_internet_connection));
    }


    /**
     * Rows whose IV_status icon is hidden count as not profiled and cannot be selected. For any
     * other row the adapter toggles it and the bars follow the new count: zero returns to the
     * toolbar, any other count shows the action bar, the delete button and "n Selected".
     */
    private void toggleSelection(int position) {
        if (RV_Devices.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.IV_status).getVisibility() == View.GONE) {
            Utility.alertMessage(DeviceProfilingActivity.this, "Alert!", "Unable to select non profiled device.");
        } else {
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
    }

    /**
     * When every row is selected and the last page has been loaded, the single word "all" is sent
     * instead of ids. Otherwise the ids are quoted and joined: ["3","7"] becomes "3","7" with no
     * outer brackets.
     */
    private String getClearData(List<String> data) {
        if (data.size() == devicesAdapter.getItemCount() && !isFetchData)
            return "\"all\"";
        else
            return "\"" + TextUtils.join("\",\"", data) + "\"";
    }

    /**
     * Same bar switching as toggleSelection, run after the adapter selects every row; with an
     * empty adapter the count stays 0 and the toolbar remains.
     */
    private void selectAll() {
        devicesAdapter.selectAll();
        int count = devicesAdapter.selectedItemCount();
        if (count == 0) {
            actionBar.setVisibility(View.GONE);
            FB_delete.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
        } else {
            selectedCount.setText(count + " Selected");
            actionBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.VISIBLE);
            toolBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onJSONResponseListener(Object string) {

        // A null reply, and any parse or key error below, ends in the same empty-state view with
        // the progress indicator and selection bars hidden.
        String response = (String) string;
        if (response != null) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                // An unrecognised CURRENT_RESPONSE matches no case below and is ignored.
                switch (CURRENT_RESPONSE) {
                    case "URL_PROFILED_DEVICES":
                        // A full reload drops the old rows before the new page is parsed; an
                        // appended page keeps them.
                        if (!isOnScroll)
                            devicesList.clear();

                        // The status field is read as a string and compared with "true".
                        if (jsonObject.getString("status").equals("true")) {

                            JSONArray alertArray = jsonObject.getJSONArray("response");
                            for (int i = 0; i < alertArray.length(); i++) {
                                JSONObject alertObject = alertArray.getJSONObject(i);
                                DeviceModel model = new DeviceModel();
                                model.setDeviceName(alertObject.getString("host"));
                                model.setDeviceIP(alertObject.getString("ip"));
                                model.setDeviceMac(alertObject.getString("mac"));
                                model.setDeviceStatus(alertObject.getString("profiled"));
                                model.setDeviceType(alertObject.getString("type"));
                                model.setDeviceId(alertObject.getInt("device_id"));
                                devicesList.add(model);
                            }
                            // Exactly 20 rows means another page may follow. If the pages return
                            // 20 and then 7 rows, isFetchData is false after the second reply and
                            // further loads stop.
                            isFetchData = (alertArray.length() == 20);
                        } else {
                            // A failed status also stops paging; its message is shown as a toast
                            // only for full reloads, so a failed page load shows nothing.
                            isFetchData = false;
                            if (!isOnScroll)
                                Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                        }
                        // Full reloads build a new adapter; appended pages reset the scroll
                        // listener so it can fire again, then refresh the existing adapter.
                        if (!isOnScroll)
                            iniRecycler();
                        else {
                            if (pullToRefresh.isRefreshing()) {
                                pullToRefresh.setRefreshing(false);
                            }
                            if (PB_DeviceProfile != null)
                                PB_DeviceProfile.setVisibility(View.GONE);

                            Utility.hideProgress();
                            scrollListener.resetState();
                            devicesAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "URL_DELETE_PROFILING": {
                        if (jsonObject.getString("status").equals("true")) {
                            // Keeps the row but sets its status to "0", marking the device as not
                            // profiled.
                            devicesList.get(adapterPosition).setDeviceStatus("0");
                            devicesAdapter.notifyDataSetChanged();
                            Utility.hideProgress();
                            Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                        } else {
                            Utility.hideProgress();
                            Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case "CLEAR_PROFILINGS":
                        Utility.hideProgress();
                        // Success here is the exact string "True", where the other branches test
                        // "true".
                        if (jsonObject.getString("status").equals("True")) {
                            Utility.alertMessage(DeviceProfilingActivity.this,
                                    "Alert", jsonObject.getString("response"));
                            // After a successful clear the list is reloaded from offset 0,
                            // replacing all rows.
                            isOnScroll = false;
                            onRequest("0");
                        } else {
                            Utility.alertMessage(DeviceProfilingActivity.this, "Alert", "Unable to remove profilings.");
                        }
                        break;
                }

            } catch (Exception e) {
                if (pullToRefresh.isRefreshing()) {
                    pullToRefresh.setRefreshing(false);
                }
                if (PB_DeviceProfile != null)
                    PB_DeviceProfile.setVisibility(View.GONE);

                Utility.hideProgress();
                pullToRefresh.setVisibility(View.GONE);
                CV_no_item_found.setVisibility(View.VISIBLE);
                RV_Devices.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                FB_delete.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            if (pullToRefresh.isRefreshing()) {
                pullToRefresh.setRefreshing(false);
            }
            if (PB_DeviceProfile != null)
                PB_DeviceProfile.setVisibility(View.GONE);

            Utility.hideProgress();
            pullToRefresh.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_Devices.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
        }
    }


    /**
     * Called after a full reload. With rows it builds a fresh adapter, wires taps and long presses
     * to selection, attaches the scroll listener and resets paging state; with none it shows the
     * empty-state view. Both paths end with selection mode off.
     */
    private void iniRecycler() {
        if (pullToRefresh.isRefreshing()) {
            pullToRefresh.setRefreshing(false);
        }
        if (PB_DeviceProfile != null)
            PB_DeviceProfile.setVisibility(View.GONE);

        Utility.hideProgress();

        if (devicesList.size() > 0) {
            devicesAdapter = new DeviceProfileAdapter(this, devicesList);
            devicesAdapter.setItemClick(new DeviceProfileAdapter.OnItemClick() {
                @Override
                public void onItemClick(View view, DeviceModel alertModel, int position) {
                    // A tap toggles selection while any row is selected; otherwise the adapter
                    // handles it as an ordinary click.
                    if (devicesAdapter.selectedItemCount() > 0)
                        toggleSelection(position);
                    else
                        devicesAdapter.singleItemClick(view, position);

                    // Keeps the select-all label in step with whether every row is now selected.
                    if (devicesAdapter.selectedItemCount() == devicesAdapter.getItemCount()){
                        selectAll.setText("All Selected");
                    }else{
                        selectAll.setText("Select All");
                    }
                }

                @Override
                public void onLongPress(View view, DeviceModel alertModel, int position) {
                    // A long press always toggles, which is how selection mode starts.
                    toggleSelection(position);
                }
            });
            devicesAdapter.notifyDataSetChanged();
            RV_Devices.setAdapter(devicesAdapter);
            pullToRefresh.setVisibility(View.VISIBLE);
            CV_no_item_found.setVisibility(View.GONE);
            RV_Devices.setVisibility(View.VISIBLE);
            RV_Devices.addOnScrollListener(scrollListener);
            // resetState clears the listener's page counting so the next load-more is measured
            // against the new list.
            scrollListener.resetState();
            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
        } else {
            pullToRefresh.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_Devices.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
        }
    }


}
