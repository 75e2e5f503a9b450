/*
 * Shows the firewall's pending AI-detected attacks in pages of 20 rows and lets the user select
 * rows and clear them on the server. Each request goes through JsonTaskFirewall with this activity
 * as listener. Before sending, the request stores a tag in the shared static
 * AiDetectActivity.CURRENT_RESPONSE, and onJSONResponseListener switches on that tag to parse the
 * reply. The static fields attackList, isFetchData and isOnScroll link the fetch calls, the scroll
 * listener and the response handler. Every request is sent either as a JSON body or as a query
 * string, depending on the stored network mode.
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

public class PendingAttacksActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    /**
     * Replaced with a new instance by iniRecycler each time a first-page response yields rows;
     * load-more responses only notify the existing instance.
     */
    public static AIAttackDetectionAdapter aiAttackDetectionAdapter;
    /**
     * The same list instance is handed to the adapter. Appending to it and calling
     * notifyDataSetChanged is therefore enough to show the next page. A fresh list is made in
     * iniViews.
     */
    public static ArrayList<AIAttackDetectionModel> attackList;
    /**
     * Set true after a page of exactly 20 rows and false after a shorter page or a failed status.
     * It gates onLoadMore and lets getClearData send "all" once the last page is in.
     */
    public static boolean isFetchData = true;
    /**
     * Set true just before a load-more request and false around offset-0 requests. It is read only
     * when the reply arrives, to decide whether the reply replaces attackList or appends to it.
     */
    public static boolean isOnScroll;
    ImageView IV_Refresh;
    RelativeLayout actionBar;
    TextView selectedCount;
    RelativeLayout toolBar;
    TextView cancel;
    TextView selectAll;
    ImageView IV_Back;
    LinearLayout noPendingAttack;
    private ScrollView CV_no_item_found;
    private ProgressBar PB_NetworkDevices;
    private SwipeRefreshLayout pullToRefresh;
    private RecyclerView RV_AIThreat;
    private FloatingActionButton FB_delete;
    private EndlessRecyclerViewScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // iniViews binds the views and also fires the first offset-0 request, so the listeners
        // below only cover later refreshes.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_attacks);
        iniViews();

        // The refresh icon and pull-to-refresh both reload from offset 0. isOnScroll is cleared so
        // the reply replaces the list instead of appending. Setting it after sendRequest still
        // works, because the flag is read only in onJSONResponseListener.
        IV_Refresh.setOnClickListener(v -> {
            toolBar.setVisibility(View.VISIBLE);
            sendRequest("0");
            isOnScroll = false;
        });

        pullToRefresh.setOnRefreshListener(() -> {
            isOnScroll = false;
            toolBar.setVisibility(View.VISIBLE);
            sendRequest("0");
        });



    }


    /**
     * Builds the view state, wires the selection and delete handlers, and sends the first page
     * request. The cancel, select-all and delete handlers use aiAttackDetectionAdapter, which
     * exists only after a first-page reply with rows.
     */
    private void iniViews() {
        attackList = new ArrayList<>();
        IV_Back = findViewById(R.id.IV_Back);
        IV_Back.setOnClickListener(v -> finish());
        IV_Refresh = findViewById(R.id.IV_Refresh);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);
        RV_AIThreat = findViewById(R.id.RV_AIThreats);
        pullToRefresh = findViewById(R.id.SR_DeviceSetup);
        toolBar = findViewById(R.id.toolbar);
        noPendingAttack = findViewById(R.id.LL_NoPendingAttack);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RV_AIThreat.setLayoutManager(layoutManager);
        RV_AIThreat.setHasFixedSize(true);
        RV_AIThreat.setNestedScrollingEnabled(false);
        RV_AIThreat.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Loads the next page using the current row count as the server offset. For example, with
        // 20 rows loaded it requests count=20. Requests are made only while isFetchData is true
        // and at least one full page of 20 is present.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (isFetchData && attackList.size() >= 20) {
                    isOnScroll = true;
                    sendRequest(totalItemsCount + "");
                }
            }
        };

        selectedCount = findViewById(R.id.TV_selected_count);
        actionBar = findViewById(R.id.actionBar);
        cancel = findViewById(R.id.TV_cancel);
        // Drops every selection and returns from the selection action bar to the normal toolbar.
        // The select-all label is reset as well.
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
        selectAll = findViewById(R.id.TV_select_all);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
                selectAll.setText("All Selected");
            }
        });
        FB_delete = findViewById(R.id.FB_deleteNotifications);
        FB_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only opens when the recycler has child views. The count it shows is
                // the adapter's selected-item total. Confirming turns the selected ids into the
                // clear payload through getClearData.
                if (RV_AIThreat.getChildCount() > 0) {
                    AlertDialog dialogBuilder = new AlertDialog.Builder(PendingAttacksActivity.this)
                            .setTitle("Clear Pending Threats.")
                            .setMessage("Are you sure you want to clear " + aiAttackDetectionAdapter.getSelectedItems().size()
                                    + " threats?")
                            .setIcon(R.drawable.ic_warning)
                            .setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    String data = getClearData(aiAttackDetectionAdapter.getSelectedIds());
                                    sendClearRequest(data);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });

        // First load starts at offset 0. isOnScroll is false, so the reply replaces the list and
        // iniRecycler builds the adapter.
        sendRequest("0");

        isOnScroll = false;
    }

    /**
     * Same request as sendRequest with an offset of "0": a "count" of 0 and a "mode" of "2". The
     * HTTP mode puts these in a JSON body, the HTTPS mode in a query string.
     */
    private void sendFirstPageRequest() {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    AiDetectActivity.CURRENT_RESPONSE = "GET_AI_ATTACKS";
                    new JsonTaskFirewall(this, new JSONObject()
                            .put("count", "0")
                            .put("mode", "2")).execute(Constants.URL_GET_AI_ATTACKS);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    AiDetectActivity.CURRENT_RESPONSE = "GET_AI_ATTACKS";
                    new JsonTaskFirewall(this, "?count=0&mode=2").execute(Constants.URL_GET_AI_ATTACKS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Without Wi-Fi, no request is made and an alert is shown instead.
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * items is the row offset as a decimal string. "0" gets the first page; a load-more call
     * passes the loaded row count. The progress indicator is shown before the request and hidden
     * by the response handler.
     */
    private void sendRequest(String items) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                // If the stored mode matches neither the HTTP nor the HTTPS constant, nothing is
                // sent.
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    AiDetectActivity.CURRENT_RESPONSE = "GET_AI_ATTACKS";
                    new JsonTaskFirewall(this, new JSONObject()
                            .put("count", items)
                            .put("mode", "2")).execute(Constants.URL_GET_AI_ATTACKS);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    AiDetectActivity.CURRENT_RESPONSE = "GET_AI_ATTACKS";
                    new JsonTaskFirewall(this, "?count=" + items + "&mode=2").execute(Constants.URL_GET_AI_ATTACKS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * data is the quoted payload from getClearData. The tag CLEAR_NOTIFICATIONS makes the response
     * handler drop the selection and reload page 0, whatever the outcome.
     */
    private void sendClearRequest(String data) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                Constants.isClearList = true;
                AiDetectActivity.CURRENT_RESPONSE = "CLEAR_NOTIFICATIONS";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject()
                            .put("listname", "pendingAttacks")
                            .put("data", data)).execute(Constants.URL_CLEAR_LIST);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    // In HTTPS mode the payload is wrapped in brackets. The ids "5","9" become
                    // &data=["5","9"], and "all" becomes &data=["all"]. In HTTP mode the bare
                    // string goes into the JSON field.
                    new JsonTaskFirewall(this, "?listname=pendingAttacks" + "&data=[" + data + "]").execute(Constants.URL_CLEAR_LIST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * Flips one row's selection, then switches the header by the remaining count. For example, 3
     * selected rows show "3 Selected" with the delete button. At 0 the normal toolbar comes back
     * and the delete button hides.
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

    // Sends "all" when every item is selected, otherwise the quoted ids
    private String getClearData(List<String> list) {
        String data;
        // "all" is sent only when every row is selected and the last page has been loaded. For ids
        // 5 and 9 out of 30 rows the result is "5","9".
        int totalSize = aiAttackDetectionAdapter.getItemCount();
        int selectedSize = list.size();
        if (selectedSize == totalSize && !isFetchData)
            data = "\"all\"";
        else {
            // TextUtils.join puts "," (with quotes) between ids, and the outer quotes close the
            // first and last. An empty list gives just two quote characters.
            data = "\"" + TextUtils.join("\",\"", list) + "\"";
        }

        return data;
    }

    /**
     * Selects every row the adapter holds, which is only the pages loaded so far. The count is 0
     * only when the adapter has no rows; then the normal toolbar stays.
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
    public void onJSONResponseListener(Object object) {
        if (object != null) {
            try {
                JSONObject jsonObject = new JSONObject((String) object);
                switch (AiDetectActivity.CURRENT_RESPONSE) {
                    case "CLEAR_NOTIFICATIONS":
                        // After a clear, the selection is dropped and page 0 is reloaded, whether
                        // or not the server accepted it. The alert shows the server's response
                        // text on success.
                        aiAttackDetectionAdapter.clearSelection();
                        Utility.hideProgress();
                        if (jsonObject.getString("status").equals("True")) {
                            Utility.alertMessage(this, "Alert", jsonObject.getString("response"));
                        } else {
                            Utility.alertMessage(this, "Alert", "Unable to remove threats.");
                        }
                        isOnScroll = false;
                        sendRequest("0");
                        break;

                    case "GET_AI_ATTACKS":
                        // A first-page or refresh reply empties the list before parsing; a
                        // load-more reply appends to what is already there.
                        if (!isOnScroll) {
                            attackList.clear();
                        }
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("response");

                            AIAttackDetectionModel detectionModel = new AIAttackDetectionModel();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject model = jsonArray.getJSONObject(i);
                                // Each row gets a new model. Source and destination are mapped
                                // through AiDetectActivity.getHostFromIp before they are stored.
                                detectionModel = new AIAttackDetectionModel();
                                detectionModel.setDestination(AiDetectActivity.getHostFromIp(model.getString("destination")));
                                detectionModel.setId(model.getInt("id"));
                                detectionModel.setPercentage(model.getInt("percentage"));
                                detectionModel.setSource(AiDetectActivity.getHostFromIp(model.getString("source")));
                                detectionModel.setStatus(model.getInt("status"));
                                detectionModel.setType(model.getInt("type"));
                                detectionModel.setDateTime(model.getString("time"));
                                detectionModel.setId(model.getInt("id"));
                                attackList.add(detectionModel);
                            }
                            // A page of exactly 20 rows means more may follow. For example, 20
                            // rows keep isFetchData true, while 7 rows set it false. onLoadMore
                            // then stops, and a full selection can be sent as "all".
                            isFetchData = true;
                            if (jsonArray.length() != 20) {
                                isFetchData = false;
                            }
                        } else {
                            // A failed status stops further paging. The server's message is
                            // toasted only for first-page requests, not for load-more requests.
                            isFetchData = false;
                            if (!isOnScroll) {
                                Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // With no rows at all, the empty-state layout replaces the list. The
                        // method returns before any adapter is built or notified.
                        if (RV_AIThreat.getChildCount() == 0 && attackList.size() == 0) {
                            noPendingAttack.setVisibility(View.VISIBLE);
                            pullToRefresh.setVisibility(View.INVISIBLE);
                            CV_no_item_found.setVisibility(View.INVISIBLE);
                            RV_AIThreat.setVisibility(View.INVISIBLE);


                            Utility.hideProgress();
                            return;
                        }

                        // A first-page reply rebuilds the adapter through iniRecycler. A load-more
                        // reply only stops the spinners, resets the scroll listener and notifies
                        // the existing adapter about the rows appended to the shared list.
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
                        break;

                    case "CHANGE_STATUS":
                        if (jsonObject.getString("status").equals("true")) {
                            // adapterPosition was stored by changeType when the request was sent.
                            // notifyItemRangeChanged rebinds the rows after the removed one so
                            // their positions match the list again.
                            attackList.remove(AiDetectActivity.adapterPosition);
                            aiAttackDetectionAdapter.notifyItemRemoved(AiDetectActivity.adapterPosition);
                            aiAttackDetectionAdapter.notifyItemRangeChanged(AiDetectActivity.adapterPosition, attackList.size());
                            // Removing the last row switches to the empty-state layout, as a
                            // first-page reply with no rows would.
                            if (attackList.size() == 0) {
                                noPendingAttack.setVisibility(View.VISIBLE);
                                pullToRefresh.setVisibility(View.INVISIBLE);
                                CV_no_item_found.setVisibility(View.INVISIBLE);
                                RV_AIThreat.setVisibility(View.INVISIBLE);
                            }
                            Utility.hideProgress();
                        } else {
                            Utility.hideProgress();
                            Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } catch (Exception e) {
                // Any parse failure shows the no-item view and resets the header to the normal
                // toolbar, so no selection bar or delete button is left visible.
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
                e.printStackTrace();
            }
        } else {
            // A null result is handled like a failure. The empty-state layout is also hidden so
            // only the no-item view shows.
            if (pullToRefresh.isRefreshing()) {
                pullToRefresh.setRefreshing(false);
            }
            if (PB_NetworkDevices != null) {
                PB_NetworkDevices.setVisibility(View.GONE);
            }
            Utility.hideProgress();
            pullToRefresh.setVisibility(View.GONE);
            noPendingAttack.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_AIThreat.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            FB_delete.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a status update for one attack id. The row position goes into the shared
     * AiDetectActivity.adapterPosition so the CHANGE_STATUS branch knows which row to remove.
     * Without Wi-Fi, nothing happens.
     */
    private void changeType(int id, String status, int position) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                try {
                    AiDetectActivity.CURRENT_RESPONSE = "CHANGE_STATUS";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", id);
                    jsonObject.put("status", status);
                    AiDetectActivity.adapterPosition = position;
                    new JsonTaskFirewall(this, jsonObject).execute(Constants.URL_UPDATE_AI_DETECTION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                try {
                    AiDetectActivity.CURRENT_RESPONSE = "CHANGE_STATUS";
                    AiDetectActivity.adapterPosition = position;
                    new JsonTaskFirewall(this, "?id=" + id + "&status=" + status).execute(Constants.URL_UPDATE_AI_DETECTION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops the refresh spinner and progress, then binds a new adapter over the shared attackList.
     * The header is reset to the normal toolbar, since any old selection belonged to the previous
     * adapter.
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
            aiAttackDetectionAdapter = new AIAttackDetectionAdapter(PendingAttacksActivity.this, attackList);
            aiAttackDetectionAdapter.setItemClick(new AIAttackDetectionAdapter.OnItemClick() {
                @Override
                public void onItemClick(View v, AIAttackDetectionModel attackDetectionModel, int position) {
                    // While any row is selected, a tap adds or removes that row from the
                    // selection. Otherwise the tap goes to the adapter's onThreatClick. The label
                    // then reads "All Selected" only when every loaded row is selected.
                    if (aiAttackDetectionAdapter.selectedItemCount() > 0) {
                        toggleSelection(position);
                    } else {
                        aiAttackDetectionAdapter.onThreatClick(attackDetectionModel, position);
                    }
                    if (aiAttackDetectionAdapter.selectedItemCount() == aiAttackDetectionAdapter.getItemCount()) {
                        selectAll.setText("All Selected");
                    } else {
                        selectAll.setText("Select All");
                    }
                }

                @Override
                public void onLongPress(View v, AIAttackDetectionModel attackDetectionModel, int position) {
                    toggleSelection(position);

                }
            });
            aiAttackDetectionAdapter.notifyDataSetChanged();
            RV_AIThreat.setAdapter(aiAttackDetectionAdapter);
            pullToRefresh.setVisibility(View.VISIBLE);
            CV_no_item_found.setVisibility(View.GONE);
            RV_AIThreat.setVisibility(View.VISIBLE);

            noPendingAttack.setVisibility(View.INVISIBLE);

            RV_AIThreat.addOnScrollListener(scrollListener);
            // Resets the endless-scroll counters so paging for the new list starts from its first
            // page.
            scrollListener.resetState();

            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
        } else {

            // This branch is reached when the list is empty but the recycler still had child views
            // from an earlier list, so the early return in the response handler did not apply. The
            // no-item view is shown instead of the empty-state layout.
            noPendingAttack.setVisibility(View.INVISIBLE);
            pullToRefresh.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_AIThreat.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            actionBar.setVisibility(View.GONE);
            FB_delete.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
        }
    }
}
