/*
 * Shows a paged list of attack records fetched from a server and lets the user refresh it or
 * scroll to load more. sendRequest sends an item offset "count" and tags the call in the static
 * CURRENT_RESPONSE. The reply arrives in onJSONResponseListener, which branches on that tag. The
 * isOnScroll flag decides whether parsed records replace attackList and rebuild the adapter
 * through iniRecycler, or are appended and shown through the existing adapter. The isFetchData
 * flag stops scroll loads once a short or failed page comes back.
 */
package com.ralsator.thingzfirewall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.adapters.AIAttackDetectionAdapter;
import com.ralsator.thingzfirewall.model.AIAttackDetectionModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.EndlessRecyclerViewScrollListener;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AIAttackDetectionActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {
    /**
     * These are static, so they are reachable as class fields outside an instance; the
     * CHANGE_STATUS branch removes the attackList entry at adapterPosition and refreshes this
     * adapter.
     */
    public static AIAttackDetectionAdapter aiAttackDetectionAdapter;
    public static int adapterPosition;
    public static ArrayList<AIAttackDetectionModel> attackList;
    /**
     * Set to GET_AI_ATTACKS before each fetch; onJSONResponseListener uses it to pick how to read
     * the reply.
     */
    public static String CURRENT_RESPONSE = "";
    private ImageView IV_Refresh;
    private ScrollView CV_no_item_found;
    private RecyclerView RV_AIThreat;
    private SwipeRefreshLayout pullToRefresh;
    private EndlessRecyclerViewScrollListener scrollListener;
    private ProgressBar PB_NetworkDevices;
    private ImageView IV_Back;
    /**
     * True only while a scroll page is pending; it makes the reply append to attackList instead of
     * clearing it and rebuilding the adapter.
     */
    private boolean isOnScroll;
    /**
     * Starts true and is recomputed from each GET_AI_ATTACKS reply, so a later full page turns
     * scroll loading back on.
     */
    private boolean isFetchData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_a_i_attack_detection);
        iniViews();

        // The refresh button and pull-to-refresh both reload from offset 0, and clearing
        // isOnScroll makes the reply replace the list.
        IV_Refresh.setOnClickListener(v -> {
            sendRequest("0");
            isOnScroll = false;
        });
        pullToRefresh.setOnRefreshListener(() -> {
            isOnScroll = false;
            sendRequest("0");
        });
    }

    private void iniViews() {
        attackList = new ArrayList<>();
        IV_Refresh = findViewById(R.id.IV_Refresh);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);
        RV_AIThreat = findViewById(R.id.RV_AIThreats);
        pullToRefresh = findViewById(R.id.SR_DeviceSetup);
        IV_Back = findViewById(R.id.IV_Back);
        IV_Back.setOnClickListener(view -> finish());
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        RV_AIThreat.setLayoutManager(llManager);
        RV_AIThreat.setHasFixedSize(true);
        RV_AIThreat.setNestedScrollingEnabled(false);
        RV_AIThreat.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The page argument is ignored and the number of items already loaded is the offset. For
        // example, after one page of 20 the next request sends count "20".
        scrollListener = new EndlessRecyclerViewScrollListener(llManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount, RecyclerView view) {
                if (isFetchData) {
                    // A first page shorter than 20 means the server had nothing more, so no load
                    // is attempted.
                    if (attackList.size() >= 20) {
                        // Load more data here. Ex: make server call, query db, etc...
                        isOnScroll = true;
                        sendRequest(String.valueOf(totalItemsCount));
                    }
                }
            }
        };
        // The first load starts here, once the views and scroll listener exist, from offset 0.
        sendRequest("0");
        isOnScroll = false;
    }

    @Override
    public void onBackPressed() {
        // Back leaves only when the first item is fully visible or the empty view is showing;
        // otherwise it scrolls to the top first, so a user deep in the list presses back twice.
        LinearLayoutManager layoutManager = (LinearLayoutManager) RV_AIThreat.getLayoutManager();
        int firstvisibleItemPos = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstvisibleItemPos == 0 || CV_no_item_found.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else
            RV_AIThreat.smoothScrollToPosition(0);
    }

    private void sendRequest(String count) {
        if (Utility.isWifiConnected(AIAttackDetectionActivity.this)) {
            Utility.showProgress(this);
            try {
                // HTTP mode sends the offset in a JSON body with mode "2", and HTTPS mode appends
                // it as a query string. If the stored mode matches neither, no request is made.
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    CURRENT_RESPONSE = "GET_AI_ATTACKS";
                    JSONObject jsonObject = new JSONObject()
                            .put("count", count)
                            .put("mode", "2");
                    new JsonTaskFirewall(this, jsonObject).execute(Constants.URL_GET_AI_ATTACKS);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    CURRENT_RESPONSE = "GET_AI_ATTACKS";
                    new JsonTaskFirewall(this, "?count=" + count).execute(Constants.URL_GET_AI_ATTACKS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a Wi-Fi connection, as Utility.isWifiConnected reports it, an alert is shown
            // and nothing is sent.
            Utility.alertNoInternet(this,
                    getResources().getString(R.string.connection_failed),
                    getResources().getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onJSONResponseListener(Object response) {
        String resp = (String) response;

        // A null reply falls through to the same empty-view handling used for parse errors.
        if (resp != null) {
            try {
                JSONObject jsonObject = new JSONObject(resp);

                switch (CURRENT_RESPONSE) {
                    case "GET_AI_ATTACKS":
                        // The list is cleared only on a fresh load, before parsing, so a refresh
                        // with a failed status still empties it.
                        if (!isOnScroll)
                            attackList.clear();
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("response");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.getJSONObject(i);

                                AIAttackDetectionModel model = new AIAttackDetectionModel();
                                model.setDestination(jobj.getString("destination"));
                                model.setId(jobj.getInt("id"));
                                model.setPercentage(jobj.getInt("percentage"));
                                model.setSource(jobj.getString("source"));
                                model.setStatus(jobj.getInt("status"));
                                model.setType(jobj.getInt("type"));
                                attackList.add(model);
                            }

                            // A page of exactly 20 means more may follow. A page of 13 ends
                            // scrolling until the next refresh returns a full page.
                            isFetchData = jsonArray.length() == 20;

                        } else {
                            // A status other than "true" stops further scroll loads; the server's
                            // message is shown only for fresh loads, not for scroll pages.
                            isFetchData = false;
                            if (!isOnScroll)
                                Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                        }
                        // A fresh load rebuilds the adapter. A scroll page only clears the
                        // progress indicators, resets the listener's loading state and notifies
                        // the existing adapter.
                        if (!isOnScroll)
                            iniRecycler();
                        else {
                            if (pullToRefresh.isRefreshing()) {
                                pullToRefresh.setRefreshing(false);
                            }
                            if (PB_NetworkDevices != null)
                                PB_NetworkDevices.setVisibility(View.GONE);
                            Utility.hideProgress();
                            scrollListener.resetState();
                            aiAttackDetectionAdapter.notifyDataSetChanged();
                        }

                        break;
                    case "CHANGE_STATUS":
                        if (jsonObject.getString("status").equals("true")) {
                            // On a confirmed status change, the entry at the static
                            // adapterPosition is removed from the list.
                            attackList.remove(adapterPosition);
                            aiAttackDetectionAdapter.notifyDataSetChanged();
                            Utility.hideProgress();
                        } else {
                            Utility.hideProgress();
                            Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }

            } catch (Exception e) {
                if (pullToRefresh.isRefreshing()) {
                    pullToRefresh.setRefreshing(false);
                }
                if (PB_NetworkDevices != null)
                    PB_NetworkDevices.setVisibility(View.GONE);
                Utility.hideProgress();
                pullToRefresh.setVisibility(View.GONE);
                CV_no_item_found.setVisibility(View.VISIBLE);
                RV_AIThreat.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            if (pullToRefresh.isRefreshing()) {
                pullToRefresh.setRefreshing(false);
            }
            if (PB_NetworkDevices != null)
                PB_NetworkDevices.setVisibility(View.GONE);
            Utility.hideProgress();
            pullToRefresh.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_AIThreat.setVisibility(View.GONE);
        }
    }

    /**
     * Called after each fresh load. It stops every progress indicator, then shows either the list
     * or the empty view.
     */
    private void iniRecycler() {
        if (pullToRefresh.isRefreshing()) {
            pullToRefresh.setRefreshing(false);
        }
        if (PB_NetworkDevices != null)
            PB_NetworkDevices.setVisibility(View.GONE);
        Utility.hideProgress();
        if (attackList.size() > 0) {
            // A new adapter is created over attackList each time, and the scroll listener is
            // attached and reset only when there are items, so endless loading starts from a clean
            // state.
            aiAttackDetectionAdapter = new AIAttackDetectionAdapter(this, attackList);
            aiAttackDetectionAdapter.notifyDataSetChanged();
            RV_AIThreat.setAdapter(aiAttackDetectionAdapter);
            pullToRefresh.setVisibility(View.VISIBLE);
            CV_no_item_found.setVisibility(View.GONE);
            RV_AIThreat.setVisibility(View.VISIBLE);
            RV_AIThreat.addOnScrollListener(scrollListener);
            scrollListener.resetState();
        } else {
            // An empty result hides both the refresh layout and the list and shows the no-item
            // view.
            pullToRefresh.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_AIThreat.setVisibility(View.GONE);
        }
    }
}
