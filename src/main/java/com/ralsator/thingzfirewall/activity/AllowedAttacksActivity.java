/*
 * Shows the firewall's allowed AI-detected attacks as a paged list, lets the user multi-select
 * rows and clear them on the device, and reloads the list after each change. Each request goes
 * through JsonTaskFirewall, as a JSON body or as a query string depending on the stored network
 * mode. The single callback onJSONResponseListener decides what a reply means by reading the
 * static AiDetectActivity.CURRENT_RESPONSE, which is set just before each request. Loads start at
 * offset "0" from startup, the refresh icon and pull-to-refresh, and continue from the current
 * item count through the endless scroll listener. The flags isOnScroll and isFetchData link the
 * request side to the response side: they decide whether a reply replaces or extends attackList,
 * and whether further pages are requested.
 */
package com.ralsator.thingzfirewall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralsator.thingzfirewall.AiDetectActivity;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.adapters.AIAttackDetectionAdapter;
import com.ralsator.thingzfirewall.model.AIAttackDetectionModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.EndlessRecyclerViewScrollListener;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllowedAttacksActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    /**
     * Backing list for the adapter. It is created empty in iniViews, cleared by a non-paging load
     * and appended to by paging loads. Being static, it is the same list object for every instance
     * of this activity.
     */
    public static ArrayList<AIAttackDetectionModel> attackList;
    /**
     * Built in iniRecycler only after a load returns at least one row. The cancel, select-all,
     * delete and clear-response paths all dereference it, so they rely on such a load having
     * happened.
     */
    public static AIAttackDetectionAdapter aiAttackDetectionAdapter;
    private RecyclerView RV_AIThreat;
    private ScrollView CV_no_item_found;
    private SwipeRefreshLayout pullToRefresh;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * True only while the pending list request came from paging, so the reply appends rows and
     * reuses the adapter instead of clearing the list and rebuilding the adapter.
     */
    private boolean isOnScroll;
    /**
     * True while the last page held exactly 20 rows, meaning more may follow. It gates onLoadMore,
     * and when false getClearData may send "all".
     */
    private boolean isFetchData = true;
    LinearLayout noAllowedAttack;
    RelativeLayout toolBar, actionBar;
    TextView selectedCount, cancel, selectAll;
    private FloatingActionButton FB_delete;
    private ImageView IV_Back, IV_Refresh;
    private ProgressBar PB_NetworkDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allowed_attacks);
        // Also issues the first load, so list requests begin as soon as the views are bound.
        iniViews();

        // The refresh icon and pull-to-refresh both reload from offset "0" and mark the load as
        // non-paging, so the reply replaces the list.
        IV_Refresh.setOnClickListener(view -> {
            sendRequest("0");
            isOnScroll = false;
        });

        pullToRefresh.setOnRefreshListener(() -> {
            isOnScroll = false;
            sendRequest("0");
        });
    }

    /**
     * Binds the views, wires the selection and delete controls, builds the scroll listener that is
     * attached later in iniRecycler, and finally requests the first page.
     */
    private void iniViews() {
        attackList = new ArrayList<>();
        toolBar = findViewById(R.id.toolbar);
        IV_Refresh = findViewById(R.id.IV_Refresh);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);
        RV_AIThreat = findViewById(R.id.RV_AIThreats);
        pullToRefresh = findViewById(R.id.SR_DeviceSetup);
        noAllowedAttack = findViewById(R.id.LL_NoPendingAttack);
        IV_Back = findViewById(R.id.IV_Back);

        IV_Back.setOnClickListener(view -> finish());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        RV_AIThreat.setLayoutManager(mLayoutManager);
        RV_AIThreat.setHasFixedSize(true);
        RV_AIThreat.setNestedScrollingEnabled(false);
        RV_AIThreat.addItemDecoration(new DividerItemDecoration(AllowedAttacksActivity.this, DividerItemDecoration.VERTICAL));
        // The listener passes the number of rows already loaded as the next offset. With 20 rows
        // shown, the next request asks for count "20", and after a second full page it asks for
        // "40".
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Only page further when the last page was full
                if (isFetchData) {
                    // Also stops paging when the list holds fewer than 20 rows, so a short first
                    // page never triggers a follow-up request.
                    if (attackList.size() >= 20) {
                        isOnScroll = true;
                        sendRequest(String.valueOf(totalItemsCount));
                    }
                }
            }
        };

        selectedCount = findViewById(R.id.TV_selected_count);
        actionBar = findViewById(R.id.actionBar);

        cancel = findViewById(R.id.TV_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves selection mode: clears the adapter's selection, hides the action bar and
                // delete button, restores the toolbar and resets the select-all label.
                aiAttackDetectionAdapter.clearSelection();
                actionBar.setVisibility(View.GONE);
                FB_delete.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                selectAll.setText("Select All");
            }
        });

        selectAll = findViewById(R.id.TV_select_all);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is changed after selectAll(), which has already switched the bars
                // according to the new selection count.
                selectAll();
                selectAll.setText("All Selected");
            }
        });

        FB_delete = findViewById(R.id.FB_deleteNotifications);
        FB_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirms only when the list has rows on screen. The dialog message shows how
                // many rows are currently selected.
                if (RV_AIThreat.getChildCount() > 0) {
                    new AlertDialog.Builder(AllowedAttacksActivity.this)
                            .setTitle("Clear Pending Threats.")
                            .setMessage("Are you sure you want to clear " + aiAttackDetectionAdapter.getSelectedItems().size() + " threats?")
                            .setIcon(R.drawable.ic_warning)
                            .setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // The selected ids are turned into the wire format only after
                                    // confirmation, so the payload matches the selection at the
                                    // moment of confirmation.
                                    String data = getClearData(aiAttackDetectionAdapter.getSelectedIds());
                                    sendClearRequest(data);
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

        sendRequest("0");
        isOnScroll = false;
    }

    /**
     * Asks the device to remove the selected rows. The reply reaches onJSONResponseListener under
     * "CLEAR_NOTIFICATIONS", which then reloads the list from offset 0.
     */
    private void sendClearRequest(String data) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                Constants.isClearList = true;
                AIAttackDetectionActivity.CURRENT_RESPONSE = "CLEAR_NOTIFICATIONS";
                // The response handler dispatches on AiDetectActivity.CURRENT_RESPONSE
                AiDetectActivity.CURRENT_RESPONSE = "CLEAR_NOTIFICATIONS";

                // In HTTP mode the id string goes in the JSON "data" field as it is. In HTTPS mode
                // it is wrapped in brackets in the query, so ids "4","7" become data=["4","7"].
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    JSONObject jsonObject = new JSONObject().put("listname", "allowedAttacks").put("data", data);
                    new JsonTaskFirewall(this, jsonObject).
                            execute(Constants.URL_CLEAR_LIST);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?listname=" + "allowedAttacks" + "&data=[" + data + "]").
                            execute(Constants.URL_CLEAR_LIST);
                }
            } catch (Exception e) {
                // A JSON-building failure is only printed, and no request is sent.
                e.printStackTrace();
            }
        } else {
            // Without Wi-Fi nothing is sent and the user gets the connection-failed alert.
            Utility.alertNoInternet(this,
                    getResources().getString(R.string.connection_failed),
                    getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * Toggles one row and switches the chrome. Any selection shows the action bar with the count
     * and the delete button, and an empty selection brings back the toolbar.
     */
    private void toggleSelection(int pos) {
        aiAttackDetectionAdapter.toggleSelection(pos);

        int count = aiAttackDetectionAdapter.selectedItemCount();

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

    private String getClearData(List<String> selectedIds) {
        String data;
        // A selection that covers every row, once the last page is loaded, is sent as "all" instead
        // of a list of ids. Other selections become a list of quoted ids: ids 4, 7 and 9 give
        // "4","7","9".
        if (selectedIds.size() == aiAttackDetectionAdapter.getItemCount() && !isFetchData) {
            data = "\"all\"";
        } else {
            data = "\"" + TextUtils.join("\",\"", selectedIds) + "\"";
        }
        return data;
    }

    /**
     * Selects every loaded row and applies the same bar switching as toggleSelection. The count is
     * zero only when the adapter holds no rows.
     */
    private void selectAll() {
        aiAttackDetectionAdapter.selectAll();

        int count = aiAttackDetectionAdapter.selectedItemCount();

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

    /**
     * items is the row offset as a string: "0" for a fresh load, or the loaded row count when
     * paging. "mode" is always sent as "0".
     */
    private void sendRequest(String items) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    // Set before the request in each branch so the shared callback parses the
                    // reply as a list page.
                    AiDetectActivity.CURRENT_RESPONSE = "GET_AI_ATTACKS";

                    JSONObject jsonObject = new JSONObject()
                            .put("count", items)
                            .put("mode", "0");
                    new JsonTaskFirewall(this, jsonObject).
                            execute(Constants.URL_GET_AI_ATTACKS);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    AiDetectActivity.CURRENT_RESPONSE = "GET_AI_ATTACKS";
                    new JsonTaskFirewall(this, "?count=" + items + "&mode=0").
                            execute(Constants.URL_GET_AI_ATTACKS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(this,
                    getResources().getString(R.string.connection_failed),
                    getResources().getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onJSONResponseListener(Object result) {
        // A null result skips parsing and goes straight to the error view in the outer else.
        String resultData = (String) result;
        if (resultData != null) {
            try {
                JSONObject jsonObject = new JSONObject(resultData);
                switch (AiDetectActivity.CURRENT_RESPONSE) {
                    case "GET_AI_ATTACKS": {
                        // Fresh loads drop the old rows before new ones are added. Paging loads
                        // keep them and append.
                        if (!isOnScroll) {
                            attackList.clear();
                        }
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray dataArray = jsonObject.getJSONArray("response");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject jsonObject1 = dataArray.getJSONObject(i);

                                AIAttackDetectionModel detectionModel = new AIAttackDetectionModel();
                                // Source and destination pass through
                                // AiDetectActivity.getHostFromIp before they are stored. Id,
                                // percentage, status and type are read as ints, and a missing key
                                // throws into the catch below.
                                detectionModel.setDestination(AiDetectActivity.getHostFromIp(jsonObject1.getString("destination")));
                                detectionModel.setId(jsonObject1.getInt("id"));
                                detectionModel.setPercentage(jsonObject1.getInt("percentage"));
                                detectionModel.setSource(AiDetectActivity.getHostFromIp(jsonObject1.getString("source")));
                                detectionModel.setStatus(jsonObject1.getInt("status"));
                                detectionModel.setType(jsonObject1.getInt("type"));
                                detectionModel.setDateTime(jsonObject1.getString("time"));

                                attackList.add(detectionModel);
                            }

                            // Exactly 20 rows means another page may exist. A reply of 13 rows
                            // sets the flag false, and onLoadMore then stops requesting.
                            if (dataArray.length() == 20) {
                                isFetchData = true;
                            } else {
                                isFetchData = false;
                            }
                        } else {
                            // A failed status also ends paging. The server's message is shown only
                            // for user-started loads, so a failed page fetch while scrolling stays
                            // silent.
                            isFetchData = false;
                            if (!isOnScroll) {
                                Toast.makeText(this,
                                        jsonObject.getString("response"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Nothing on screen and nothing loaded means the "no allowed attacks"
                        // panel is shown. The early return leaves the adapter as it is.
                        if (RV_AIThreat.getChildCount() == 0 && attackList.size() == 0) {
                            noAllowedAttack.setVisibility(View.VISIBLE);
                            pullToRefresh.setVisibility(View.INVISIBLE);
                            CV_no_item_found.setVisibility(View.INVISIBLE);
                            RV_AIThreat.setVisibility(View.INVISIBLE);
                            Utility.hideProgress();
                            return;
                        }

                        // A fresh load rebuilds the adapter through iniRecycler. A paging load
                        // only clears the spinners, resets the scroll listener so it can fire
                        // again, and refreshes the existing adapter over the appended rows.
                        if (!isOnScroll) {
                            selectAll.setText("Select All");
                            iniRecycler();
                        } else {
                            if (pullToRefresh.isRefreshing()) {
                                pullToRefresh.setRefreshing(false);
                            }
                            if (PB_NetworkDevices != null) {
                                PB_NetworkDevices.setVisibility(View.GONE);
                            }
                            Utility.hideProgress();
                            selectAll.setText("Select All");
                            scrollListener.resetState();
                            aiAttackDetectionAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                    // Removes the row at the position stored by changeType. notifyItemRangeChanged
                    // rebinds the rows after it so their positions stay correct for later clicks.
                    case "CHANGE_STATUS": {
                        if (jsonObject.getString("status").equals("true")) {
                            attackList.remove(AiDetectActivity.adapterPosition);
                            aiAttackDetectionAdapter.notifyItemRemoved(AiDetectActivity.adapterPosition);
                            aiAttackDetectionAdapter.notifyItemRangeChanged(AiDetectActivity.adapterPosition, attackList.size());
                            // Removing the last row switches to the empty panel.
                            if (attackList.size() == 0) {
                                noAllowedAttack.setVisibility(View.VISIBLE);
                                pullToRefresh.setVisibility(View.INVISIBLE);
                                CV_no_item_found.setVisibility(View.INVISIBLE);
                                RV_AIThreat.setVisibility(View.INVISIBLE);
                            }
                            Utility.hideProgress();
                        } else {
                            Utility.hideProgress();
                            Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    case "CLEAR_NOTIFICATIONS": {
                        // The selection is dropped whatever the outcome, because the list is
                        // reloaded below and old positions would no longer match.
                        aiAttackDetectionAdapter.clearSelection();
                        Utility.hideProgress();
                        if (jsonObject.getString("status").equals("True")) {
                            Utility.alertMessage(this, "Alert", jsonObject.getString("response"));
                        } else {
                            Utility.alertMessage(this, "Alert", "Unable to remove threats.");
                        }
                        // Reload from offset 0 as a fresh load, so the list reflects what the
                        // device kept.
                        isOnScroll = false;
                        sendRequest("0");
                    }
                    break;
                }
            } catch (Exception e) {
                // Any parse or key error stops the spinners, leaves selection mode and shows the
                // "no item found" view instead of the list.
                if (pullToRefresh.isRefreshing()) {
                    pullToRefresh.setRefreshing(false);
                }
                if (PB_NetworkDevices != null) {
                    PB_NetworkDevices.setVisibility(View.GONE);
                }
                Utility.hideProgress();

                actionBar.setVisibility(View.GONE);
                FB_delete.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);

                pullToRefresh.setVisibility(View.GONE);
                CV_no_item_found.setVisibility(View.VISIBLE);
                RV_AIThreat.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            // A null reply gets the same error view as a parse failure.
            if (pullToRefresh.isRefreshing()) {
                pullToRefresh.setRefreshing(false);
            }
            if (PB_NetworkDevices != null) {
                PB_NetworkDevices.setVisibility(View.GONE);
            }
            Utility.hideProgress();

            pullToRefresh.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_AIThreat.setVisibility(View.GONE);

            actionBar.setVisibility(View.GONE);
            FB_delete.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the adapter over attackList after a fresh load and resets the screen to browsing
     * mode, or shows the "no item found" view when the list is empty.
     */
    private void iniRecycler() {
        if (pullToRefresh.isRefreshing()) {
            pullToRefresh.setRefreshing(false);
        }
        if (PB_NetworkDevices != null) {
            PB_NetworkDevices.setVisibility(View.GONE);
        }
        Utility.hideProgress();

        if (attackList.size() > 0) {
            aiAttackDetectionAdapter = new AIAttackDetectionAdapter(this, attackList);
            // While any row is selected, a tap toggles that row. Otherwise the tap goes to the
            // adapter's onThreatClick. The select-all label then tracks whether every loaded row
            // is selected.
            aiAttackDetectionAdapter.setItemClick(new AIAttackDetectionAdapter.OnItemClick() {
                @Override
                public void onItemClick(View view, AIAttackDetectionModel item, int position) {
                    if (aiAttackDetectionAdapter.selectedItemCount() > 0) {
                        toggleSelection(position);
                    } else {
                        aiAttackDetectionAdapter.onThreatClick(item, position);
                    }

                    int totalItemCount = aiAttackDetectionAdapter.getItemCount();
                    int totalSelectedItemCount = aiAttackDetectionAdapter.selectedItemCount();
                    if (totalSelectedItemCount == totalItemCount) {
                        selectAll.setText("All Selected");
                    } else {
                        selectAll.setText("Select All");
                    }
                }

                @Override
                public void onLongPress(View view, AIAttackDetectionModel item, int position) {
                    toggleSelection(position);
                }
            });
            aiAttackDetectionAdapter.notifyDataSetChanged();
            RV_AIThreat.setAdapter(aiAttackDetectionAdapter);

            pullToRefresh.setVisibility(View.VISIBLE);
            CV_no_item_found.setVisibility(View.GONE);
            RV_AIThreat.setVisibility(View.VISIBLE);
            noAllowedAttack.setVisibility(View.INVISIBLE);
            // Scroll paging is enabled only once a non-empty list is on screen.
            RV_AIThreat.addOnScrollListener(scrollListener);
            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
            // Clears the listener's stored page state so paging restarts from the new first page.
            scrollListener.resetState();
        } else {
            pullToRefresh.setVisibility(View.GONE);
            noAllowedAttack.setVisibility(View.INVISIBLE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_AIThreat.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a status change for one row and stores its adapter position in
     * AiDetectActivity.adapterPosition. The "CHANGE_STATUS" handler uses that position to remove
     * the row.
     */
    private void changeType(int id, String status, int position) {
        // Unlike the other request methods, this one shows no alert when Wi-Fi is down: nothing
        // happens at all.
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                try {
                    AiDetectActivity.CURRENT_RESPONSE = "CHANGE_STATUS";
                    JSONObject jsonObject = new JSONObject();
                    // HTTP mode sends id and status in a JSON body, and HTTPS mode sends the same
                    // pair as ?id=...&status=... in the query.
                    jsonObject.put("id", id);
                    jsonObject.put("status", status);
                    AiDetectActivity.adapterPosition = position;
                    new JsonTaskFirewall(this, jsonObject).
                            execute(Constants.URL_UPDATE_AI_DETECTION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                try {
                    AiDetectActivity.CURRENT_RESPONSE = "CHANGE_STATUS";
                    AiDetectActivity.adapterPosition = position;
                    new JsonTaskFirewall(this, "?id=" + id + "&status=" + status).
                            execute(Constants.URL_UPDATE_AI_DETECTION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
