/*
 * Shows the blocked attacks reported by the firewall as a list. The list loads in pages of 20, can
 * be refreshed by pulling down or with the refresh icon, and lets the user select rows and clear
 * them on the server. Each request first stores a tag in the shared static
 * AiDetectActivity.CURRENT_RESPONSE. onJSONResponseListener reads that tag to decide whether the
 * reply is a page load, a clear result or a status change. The stored network mode picks the
 * transport: HTTP sends the parameters as a JSON object, and HTTPS sends them as a query string.
 * The isOnScroll flag decides whether a page replaces the list or is added to its end.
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

/**
 * Every request made here passes this activity as the listener, so all replies arrive in
 * onJSONResponseListener, which routes them by the shared CURRENT_RESPONSE tag.
 */
public class BlockedAttacksActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    private FloatingActionButton FB_delete;
    LinearLayout noBlockedAttack;
    private ProgressBar PB_NetworkDevices;
    private RecyclerView RV_AIThreat;
    private SwipeRefreshLayout pullToRefresh;
    private ScrollView CV_no_item_found;
    private ImageView IV_Refresh, IV_Back;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * isFetchData stays true only while the last page came back with exactly 20 rows, so it means
     * another page may exist. isOnScroll marks the pending page request as an append rather than a
     * fresh load.
     */
    private boolean isFetchData = true, isOnScroll;
    /**
     * iniRecycler replaces this adapter on every fresh load that returns at least one row.
     * Anything holding the old reference then points at a stale instance.
     */
    public static AIAttackDetectionAdapter aiAttackDetectionAdapter;
    /**
     * Recreated empty in iniViews on each onCreate. Fresh loads clear it and page loads add to it,
     * so it always holds every row fetched since the last fresh load.
     */
    public static ArrayList<AIAttackDetectionModel> attackList;
    TextView selectedCount, cancel, selectAll;
    RelativeLayout actionBar, toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_attacks);
        iniViews();
        // Refresh restarts from row offset "0" as a fresh load, so the reply replaces the current
        // list instead of being appended to it.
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
     * Finds the views, sets up paging and selection handlers, and ends by sending the first page
     * request. attackList is created before any request is sent, so the response handler never
     * sees a null list.
     */
    private void iniViews() {
        attackList = new ArrayList<>();
        toolBar = findViewById(R.id.toolbar);
        IV_Refresh = findViewById(R.id.IV_Refresh);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);
        RV_AIThreat = findViewById(R.id.RV_AIThreats);
        pullToRefresh = findViewById(R.id.SR_DeviceSetup);
        noBlockedAttack = findViewById(R.id.LL_NoPendingAttack);
        IV_Back = findViewById(R.id.IV_Back);
        IV_Back.setOnClickListener(view -> finish());
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        RV_AIThreat.setLayoutManager(mLayoutManager);
        RV_AIThreat.setHasFixedSize(true);
        RV_AIThreat.setNestedScrollingEnabled(false);
        RV_AIThreat.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Fires near the end of the list. A request goes out only if the last page was full and at
        // least 20 rows are loaded. The offset is the number of rows already shown: with 40 rows
        // it sends count "40" and sets isOnScroll so the reply is appended.
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (isFetchData) {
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
        // Leaves selection mode: it drops every selection, hides the contextual bar and the delete
        // button, and shows the normal toolbar again.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aiAttackDetectionAdapter.clearSelection();
                actionBar.setVisibility(View.GONE);
                FB_delete.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                selectAll.setText("Select All");
            }
        });
        // The label changes to "All Selected" here. Cancel, a fresh load or a tap that leaves a
        // row unselected sets it back to "Select All".
        selectAll = findViewById(R.id.TV_select_all);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
                selectAll.setText("All Selected");
            }
        });
        FB_delete = findViewById(R.id.FB_deleteNotifications);
        // Opens a confirmation only while the RecyclerView shows at least one row. The message
        // counts the selected items, and the positive button turns the selected ids into the
        // payload built by getClearData.
        FB_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RV_AIThreat.getChildCount() > 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(BlockedAttacksActivity.this)
                            .setTitle("Clear Pending Threats.")
                            .setMessage("Are you sure you want to clear " + aiAttackDetectionAdapter.getSelectedItems().size() + " threats?")
                            //set icon
                            .setIcon(R.drawable.ic_warning)
                            .setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    sendClearRequest(getClearData(aiAttackDetectionAdapter.getSelectedIds()));
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    dialog.show();
                }
            }
        });
        // The initial load uses offset "0". Like a refresh, it is treated as a fresh load rather
        // than a page append.
        sendRequest("0");
        isOnScroll = false;
    }

    /**
     * count is the row offset as text, where "0" means the first page. mode is always "1". If
     * Wi-Fi is not connected, nothing is sent and a no-internet alert appears. The tag is set
     * before execute so the reply takes the GET_AI_ATTACKS branch.
     */
    private void sendRequest(String count) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    AiDetectActivity.CURRENT_RESPONSE = "GET_AI_ATTACKS";
                    new JsonTaskFirewall(this, new JSONObject().put("count", count).put("mode", "1")).execute(Constants.URL_GET_AI_ATTACKS);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    AiDetectActivity.CURRENT_RESPONSE = "GET_AI_ATTACKS";
                    String param = "?count=" + count + "&mode=1";
                    new JsonTaskFirewall(this, param).execute(Constants.URL_GET_AI_ATTACKS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * listData is already a quoted, comma-separated list. The HTTPS path wraps it in brackets:
     * "3","7" becomes data=["3","7"]. The HTTP path puts the same unbracketed string in the "data"
     * field of the JSON body. The shared Constants.isClearList flag is set before the request is
     * sent.
     */
    private void sendClearRequest(String listData) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                Constants.isClearList = true;
                AiDetectActivity.CURRENT_RESPONSE = "CLEAR_NOTIFICATIONS";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject().put("listname", "blockedAttacks").put("data", listData)).execute(Constants.URL_CLEAR_LIST);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    String param = "?listname=blockedAttacks&data=[" + listData + "]";
                    new JsonTaskFirewall(this, param).execute(Constants.URL_CLEAR_LIST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * Toggles one row, then shows the UI for the new selection count. If the last selected row is
     * deselected, the count is 0 and the normal toolbar returns. Any other count shows "N
     * Selected" and the delete button.
     */
    private void toggleSelection(int position) {
        aiAttackDetectionAdapter.toggleSelection(position);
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

    /**
     * If every row is selected and the last page has been loaded, it sends the single token "all".
     * Otherwise ids 3 and 7 give "3","7". An empty selection with no rows loaded also counts as all.
     */
    private String getClearData(List<String> selectedIds) {
        if (selectedIds.size() == aiAttackDetectionAdapter.getItemCount() && !isFetchData) {
            return "\"all\"";
        } else {
            return "\"" + TextUtils.join("\",\"", selectedIds) + "\"";
        }
    }


    /**
     * Same visibility rule as toggleSelection, but after the adapter selects every row. The count
     * is 0 only when the adapter has no rows, and then selection mode stays off.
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

    @Override
    public void onJSONResponseListener(Object jsonObject) {
        // A null reply shows the no-item view further down. A reply that is not valid JSON, or
        // that lacks an expected key, ends in the catch block, which shows the same view and
        // leaves selection mode.
        String json = (String) jsonObject;
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                switch (AiDetectActivity.CURRENT_RESPONSE) {
                    case "GET_AI_ATTACKS":
                        // A fresh load (first load, refresh, or the reload after a clear) drops
                        // the old rows. A page load keeps them and adds the new ones after them.
                        if (!isOnScroll) {
                            attackList.clear();
                        }
                        if (obj.getString("status").equals("true")) {
                            JSONArray array = obj.getJSONArray("response");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject1 = array.getJSONObject(i);
                                final AIAttackDetectionModel alertModel = new AIAttackDetectionModel();

                                // Before storing, both addresses go through
                                // AiDetectActivity.getHostFromIp, so the model holds whatever that
                                // method returns for each address.
                                String destination = AiDetectActivity.getHostFromIp(jsonObject1.getString("destination"));
                                String source = AiDetectActivity.getHostFromIp(jsonObject1.getString("source"));

                                alertModel.setDestination(destination);
                                alertModel.setId(jsonObject1.getInt("id"));
                                alertModel.setPercentage(jsonObject1.getInt("percentage"));
                                alertModel.setSource(source);
                                alertModel.setStatus(jsonObject1.getInt("status"));
                                alertModel.setType(jsonObject1.getInt("type"));
                                alertModel.setDateTime(jsonObject1.getString("time"));
                                attackList.add(alertModel);
                            }
                            // A full page of 20 rows means more may follow. For example, 20 rows
                            // keep paging on, while 13 rows turn it off so onLoadMore stops
                            // sending requests.
                            if (array.length() == 20) {
                                isFetchData = true;
                            } else {
                                isFetchData = false;
                            }
                        } else {
                            // A non-"true" status also ends paging. The server message is shown as
                            // a toast only for a fresh load, so a failed page append makes no
                            // sound.
                            isFetchData = false;
                            if (!isOnScroll) {
                                Toast.makeText(this, obj.getString("response"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The empty state needs both no visible rows and an empty list. After a
                        // failed append the existing rows stay, so this branch is skipped.
                        if (RV_AIThreat.getChildCount() == 0 && attackList.size() == 0) {
                            noBlockedAttack.setVisibility(View.VISIBLE);
                            pullToRefresh.setVisibility(View.INVISIBLE);
                            CV_no_item_found.setVisibility(View.INVISIBLE);
                            RV_AIThreat.setVisibility(View.INVISIBLE);
                            Utility.hideProgress();
                        } else {
                            // A fresh load builds a new adapter in iniRecycler. An append only
                            // hides the spinners, refreshes the existing adapter and resets the
                            // scroll listener so it can fire again at the new end of the list.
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
                                selectAll.setText("Select All");
                                Utility.hideProgress();
                                scrollListener.resetState();
                                aiAttackDetectionAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case "CLEAR_NOTIFICATIONS":
                        // The selection is cleared whatever the result. After the alert, the list
                        // is reloaded from offset "0" as a fresh load, so rows removed on the
                        // server disappear.
                        aiAttackDetectionAdapter.clearSelection();
                        Utility.hideProgress();
                        if (obj.getString("status").equals("True")) {
                            Utility.alertMessage(this, "Alert", obj.getString("response"));
                        } else {
                            Utility.alertMessage(this, "Alert", "Unable to remove threats.");
                        }
                        isOnScroll = false;
                        sendRequest("0");
                        break;
                    case "CHANGE_STATUS":
                        // The row to drop is the position changeType stored in
                        // AiDetectActivity.adapterPosition. notifyItemRangeChanged then rebinds
                        // the rows that moved up. If the list becomes empty, the empty state is
                        // shown.
                        if (obj.getString("status").equals("true")) {
                            attackList.remove(AiDetectActivity.adapterPosition);
                            aiAttackDetectionAdapter.notifyItemRemoved(AiDetectActivity.adapterPosition);
                            aiAttackDetectionAdapter.notifyItemRangeChanged(AiDetectActivity.adapterPosition, attackList.size());
                            if (attackList.size() == 0) {
                                noBlockedAttack.setVisibility(View.VISIBLE);
                                pullToRefresh.setVisibility(View.INVISIBLE);
                                CV_no_item_found.setVisibility(View.INVISIBLE);
                                RV_AIThreat.setVisibility(View.INVISIBLE);
                            }
                            Utility.hideProgress();
                        } else {
                            Utility.hideProgress();
                            Toast.makeText(this, obj.getString("response"), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } catch (Exception e) {
                // Shared failure path for parse errors: it stops both spinners, leaves selection
                // mode and shows the no-item view instead of the list.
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
            // A null reply gets the same treatment as a parse failure: the no-item view, with the
            // normal toolbar restored.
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
     * Called only for a fresh load that ended with rows or an empty list. It stops the refresh
     * spinner and the progress dialog, then either binds a new adapter over attackList or shows
     * the no-item view.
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
            aiAttackDetectionAdapter = new AIAttackDetectionAdapter(BlockedAttacksActivity.this, attackList);
            // While any row is selected, a tap toggles that row's selection. With no selection,
            // the tap goes to the adapter's onThreatClick. Afterwards the label shows "All
            // Selected" only if the selected count equals the row count.
            aiAttackDetectionAdapter.setItemClick(new AIAttackDetectionAdapter.OnItemClick() {
                @Override
                public void onItemClick(View view, AIAttackDetectionModel alertModel, int position) {
                    if (aiAttackDetectionAdapter.selectedItemCount() > 0) {
                        toggleSelection(position);
                    } else {
                        aiAttackDetectionAdapter.onThreatClick(alertModel, position);
                    }
                    if (aiAttackDetectionAdapter.selectedItemCount() == aiAttackDetectionAdapter.getItemCount()) {
                        selectAll.setText("All Selected");
                    } else {
                        selectAll.setText("Select All");

                    }
                }

                @Override
                public void onLongPress(View view, AIAttackDetectionModel alertModel, int position) {
                    toggleSelection(position);
                }
            });
            noBlockedAttack.setVisibility(View.INVISIBLE);
            aiAttackDetectionAdapter.notifyDataSetChanged();
            RV_AIThreat.setAdapter(aiAttackDetectionAdapter);
            pullToRefresh.setVisibility(View.VISIBLE);
            CV_no_item_found.setVisibility(View.GONE);
            RV_AIThreat.setVisibility(View.VISIBLE);
            RV_AIThreat.addOnScrollListener(scrollListener);
            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
            // Resets the paging listener's state after the data is replaced, so its next load-more
            // check starts from the new list.
            scrollListener.resetState();
        } else {
            // An empty result ends here: the no-item view is shown, and the list and selection
            // controls are hidden.
            noBlockedAttack.setVisibility(View.INVISIBLE);
            pullToRefresh.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_AIThreat.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            FB_delete.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a new status for one detection. id and status go in the JSON body over HTTP, or in the
     * query string over HTTPS. adapterPosition is stored in the shared static so the CHANGE_STATUS
     * reply knows which row to remove. Without Wi-Fi nothing is sent and no alert appears.
     */
    private void changeType(int id, String status, int adapterPosition) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                try {
                    AiDetectActivity.CURRENT_RESPONSE = "CHANGE_STATUS";
                    JSONObject object = new JSONObject();
                    object.put("id", id);
                    object.put("status", status);
                    AiDetectActivity.adapterPosition = adapterPosition;
                    new JsonTaskFirewall(this, object).execute(Constants.URL_UPDATE_AI_DETECTION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                try {
                    AiDetectActivity.CURRENT_RESPONSE = "CHANGE_STATUS";
                    AiDetectActivity.adapterPosition = adapterPosition;
                    String param = ("?id=" + id + "&status=" + status);
                    new JsonTaskFirewall(this, param).execute(Constants.URL_UPDATE_AI_DETECTION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
