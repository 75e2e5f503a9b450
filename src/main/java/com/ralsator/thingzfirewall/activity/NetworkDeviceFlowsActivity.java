/*
 * Lists traffic flow rows for one network device, taken from the DeviceModel passed in the
 * launching intent, and pages through them as the user scrolls. sendRequest sends the device IP,
 * MAC and a row offset to Constants.URL_MoreStats through JsonTaskFirewall, and the reply arrives
 * in onJSONResponseListener, which turns pairs of entries into rows. The isOnScroll flag, set by
 * each caller of sendRequest, decides whether a reply replaces the list and rebuilds the adapter
 * through iniRecycler or is appended to the existing adapter. isFetchData records whether the last
 * page was full and gates further paging. Refresh by swipe or button always restarts from offset
 * zero.
 */
package com.ralsator.thingzfirewall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.adapters.DeviceProfileSetupAdapter;
import com.ralsator.thingzfirewall.model.DeviceModel;
import com.ralsator.thingzfirewall.model.DeviceProfileSetupModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.EndlessRecyclerViewScrollListener;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkDeviceFlowsActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {
    private LinearLayout LL_Flowa;
    private ProgressBar PB_SetUpNetworkDevie;
    private SwipeRefreshLayout SR_DeviceSetup;
    private RecyclerView RV_DeviceSetUp;
    private DeviceProfileSetupAdapter adapter;
    private List<DeviceProfileSetupModel> setUpList;
    private DeviceModel model;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * isFetchData starts true so the first scroll may page. isOnScroll is false for replacing
     * loads and true for appended pages.
     */
    private boolean isFetchData = true, isOnScroll;
    private ScrollView CV_no_item_found;
    private ImageView IV_Refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_device_flows);
        iniViews();
        iniIntent();
        SR_DeviceSetup.setOnRefreshListener(() -> {
            isOnScroll = false;
            // A refresh clears isOnScroll first so the reply replaces the list instead of
            // appending to it.
            sendRequest("0");
        });
        IV_Refresh.setOnClickListener(view -> {
            isOnScroll = false;
            sendRequest("0");
        });
        // The first load starts at offset 0 as a replacing load, because iniViews has already
        // cleared isOnScroll.
        sendRequest("0");
    }

    @Override
    public void onBackPressed() {
        // Back first scrolls the list to the top when it is not already there and the empty view
        // is hidden. Only a back press at the top, or with the empty view showing, leaves the
        // activity.
        if (((LinearLayoutManager) RV_DeviceSetUp.getLayoutManager()).findFirstCompletelyVisibleItemPosition() != 0 && CV_no_item_found.getVisibility() != View.VISIBLE) {
            RV_DeviceSetUp.smoothScrollToPosition(0);
        } else {
            super.onBackPressed();
        }
    }

    private void iniIntent() {
        Intent i = getIntent();
        if (i != null) {
            // model stays null when the intent has no "deviceIntent" bundle. In that case reading
            // its IP and MAC in sendRequest throws, and the catch there only prints the exception.
            Bundle bundle = i.getBundleExtra("deviceIntent");
            if (bundle != null) {
                model = bundle.getParcelable("deviceData");
            }
        }
    }

    /**
     * Binds the views and sets up the vertical list with dividers. It creates the endless-scroll
     * listener without attaching it; iniRecycler attaches it later.
     */
    private void iniViews() {
        LL_Flowa = findViewById(R.id.LL_Flowa);
        PB_SetUpNetworkDevie = findViewById(R.id.PB_SetUpNetworkDevie);
        SR_DeviceSetup = findViewById(R.id.SR_DeviceSetup);
        RV_DeviceSetUp = findViewById(R.id.RV_DeviceSetUp);
        IV_Refresh = findViewById(R.id.IV_Refresh);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);

        setUpList = new ArrayList<>();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        RV_DeviceSetUp.setLayoutManager(mLayoutManager);
        RV_DeviceSetUp.setNestedScrollingEnabled(false);
        RV_DeviceSetUp.setHasFixedSize(true);
        RV_DeviceSetUp.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // More rows are requested only while the last page was full and the list holds at
                // least 20 rows. The current row count is sent as the count offset.
                if (isFetchData && setUpList.size() >= 20) {
                    isOnScroll = true;
                    sendRequest(String.valueOf(totalItemsCount));
                }
            }
        };
        isOnScroll = false;
    }

    /**
     * Ends every loading indicator. It then either builds a fresh adapter over setUpList and arms
     * the endless-scroll listener, or shows the empty view when there are no rows.
     */
    private void iniRecycler() {
        if (SR_DeviceSetup.isRefreshing()) {
            SR_DeviceSetup.setRefreshing(false);
        }
        if (PB_SetUpNetworkDevie != null) {
            PB_SetUpNetworkDevie.setVisibility(View.GONE);
        }
        Utility.hideProgress();
        if (setUpList.size() > 0) {
            adapter = new DeviceProfileSetupAdapter(this, setUpList);
            adapter.notifyDataSetChanged();
            RV_DeviceSetUp.setAdapter(adapter);
            CV_no_item_found.setVisibility(View.GONE);
            LL_Flowa.setVisibility(View.VISIBLE);
            // The scroll listener is attached only here, once rows exist, so onLoadMore can fire
            // only after an adapter has been set. The appended-page path in onJSONResponseListener
            // relies on that adapter.
            RV_DeviceSetUp.addOnScrollListener(scrollListener);
            scrollListener.resetState();
            Log.e(Constants.TAG, "iniRecycler: ");
        } else {
            CV_no_item_found.setVisibility(View.VISIBLE);
            LL_Flowa.setVisibility(View.GONE);
        }
    }

    @Override
    public void onJSONResponseListener(Object response) {
        String res = (String) response;
        if (res != null) {
            try {
                JSONObject jsonObject = new JSONObject(res);
                // Only the string "true" counts as success. getString also turns a JSON boolean
                // true into "true".
                if (jsonObject.getString("status").equals("true")) {
                    if (!isOnScroll) {
                        // Replacing loads drop the old rows, while appended pages keep them and
                        // add new rows after them.
                        setUpList.clear();
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    // Entries come in pairs: the first holds the up rate, the second the down rate
                    for (int i = 0; i < jsonArray.length(); i = i + 2) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        DeviceProfileSetupModel deviceModel = new DeviceProfileSetupModel();
                        deviceModel.setDate(obj.getString("time"));
                        deviceModel.setDestination(obj.getString("destination"));
                        deviceModel.setUpRate(obj.getString("rate"));
                        // If the array has an odd length, reading entry i + 1 for the last row
                        // throws. The catch block then shows the empty view, even though earlier
                        // rows were already added to setUpList.
                        deviceModel.setDownRate(jsonArray.getJSONObject(i + 1).getString("rate"));
                        deviceModel.setType(obj.getString("type"));
                        setUpList.add(deviceModel);
                    }

                    // A full page is 40 entries, which makes 20 rows. For example, a first reply
                    // with 40 entries gives 20 rows and keeps paging on, so scrolling to the end
                    // sends the offset "20". A reply with 30 entries gives 15 rows and stops
                    // further paging.
                    isFetchData = jsonArray.length() == 40;

                } else {
                    // A failed status stops paging. The server's response text is toasted only for
                    // replacing loads, so a failing appended page stays silent.
                    isFetchData = false;
                    if (!isOnScroll) {
                        Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                    }
                }
                if (!isOnScroll) {
                    iniRecycler();
                } else {
                    // Appended pages reuse the adapter built earlier by iniRecycler and only
                    // notify it, rather than setting a new adapter.
                    if (SR_DeviceSetup.isRefreshing()) {
                        SR_DeviceSetup.setRefreshing(false);
                    }
                    if (PB_SetUpNetworkDevie != null) {
                        PB_SetUpNetworkDevie.setVisibility(View.GONE);
                    }
                    Utility.hideProgress();
                    scrollListener.resetState();
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Any parse or JSON error ends the progress indicators and shows the empty view.
                // Rows already in setUpList are kept.
                e.printStackTrace();
                if (SR_DeviceSetup.isRefreshing()) {
                    SR_DeviceSetup.setRefreshing(false);
                }
                if (PB_SetUpNetworkDevie != null) {
                    PB_SetUpNetworkDevie.setVisibility(View.GONE);
                }
                Utility.hideProgress();
                LL_Flowa.setVisibility(View.GONE);
                CV_no_item_found.setVisibility(View.VISIBLE);
            }
        } else {
            // A null reply is handled like a failure: the indicators stop and the empty view is
            // shown.
            if (SR_DeviceSetup.isRefreshing()) {
                SR_DeviceSetup.setRefreshing(false);
            }
            if (PB_SetUpNetworkDevie != null) {
                PB_SetUpNetworkDevie.setVisibility(View.GONE);
            }
            Utility.hideProgress();
            LL_Flowa.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
        }
    }

    /*Network Calls*/
    private void sendRequest(String size) {
        // Without Wi-Fi, no request is made and no progress is shown; only the no-internet alert
        // appears.
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);

            try {
                // The network mode chooses the encoding. HTTP mode sends a JSON body with ip, mac
                // and count, and HTTPS mode sends the same three values as a query string. When
                // the mode matches neither, nothing is sent and no response call follows.
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject().put("ip", model.getDeviceIP()).put("mac", model.getDeviceMac()).put("count", size)).execute(Constants.URL_MoreStats);

                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    String data = "?ip=" + model.getDeviceIP() + "&mac=" + model.getDeviceMac() + "&count=" + size;
                    new JsonTaskFirewall(this, data).execute(Constants.URL_MoreStats);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /*On-Click Events*/
    public void onBack(View view) {
        // Takes a View so it can serve as a click handler. It finishes directly, without the
        // scroll-to-top step in onBackPressed.
        finish();
    }
}
