/*
 * Displays the firewall's threat notifications in a paged list and lets the user allow or block
 * single alerts and delete some or all of them. Every request goes through onRequest,
 * sendStatusChangeRequest or sendClearRequest. Each of these records a tag in CURRENT_RESPONSE and
 * sends either a JSON body or a query string, depending on the stored network mode.
 * onJSONResponseListener then switches on that tag to interpret the reply. A full load clears
 * threatList and rebuilds the adapter in iniRecycler, while a scroll load appends to threatList
 * and only notifies the existing adapter. Selection state lives in the adapter, and the toolbar,
 * the selection action bar and the delete button are swapped according to how many rows are
 * selected.
 */
package com.ralsator.thingzfirewall.activity;

import static com.ralsator.thingzfirewall.util.Constants.NetworkModeHttp;
import static com.ralsator.thingzfirewall.util.Constants.NetworkModeHttps;
import static com.ralsator.thingzfirewall.util.Constants.NetworkModeKey;
import static com.ralsator.thingzfirewall.util.Constants.URL_AIDETECTION_ALLOW;
import static com.ralsator.thingzfirewall.util.Constants.URL_AI_THREATS;
import static com.ralsator.thingzfirewall.util.Constants.URL_CLEAR_LIST;
import static com.ralsator.thingzfirewall.util.Constants.URL_PROFILING_ALLOW;
import static com.ralsator.thingzfirewall.util.Constants.URL_PROFILING_BLOCK;
import static com.ralsator.thingzfirewall.util.Constants.URL_SECURITYPOLICIES_ALLOW;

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
import com.ralsator.thingzfirewall.adapters.AIThreatAdapter;
import com.ralsator.thingzfirewall.model.AlertModel;
import com.ralsator.thingzfirewall.util.EndlessRecyclerViewScrollListener;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each JsonTaskFirewall is constructed with this activity, which implements its
 * JSONResponseListener; all replies are handled in onJSONResponseListener.
 */
public class AIThreatActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    private ImageView IV_Refresh, backButton, IV_ClearAll;
    private RecyclerView RV_AIThreads;
    private AIThreatAdapter aiThreatAdapter;
    /**
     * Rows parsed from GET_THREATS replies. A full load clears them and a scroll load appends to
     * them; afterwards they are either passed to a new adapter or followed by
     * notifyDataSetChanged.
     */
    private List<AlertModel> threatList;
    /**
     * isFetchData stays true while the last page came back with exactly 20 rows, meaning more rows
     * may exist. isOnScroll marks the pending GET_THREATS request as a page append rather than a
     * full reload.
     */
    private boolean isFetchData = true, isOnScroll;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Set just before each send to "GET_THREATS", "Update_Status" or "CLEAR_THREATS", and read by
     * onJSONResponseListener to choose how to parse the reply.
     */
    private String CURRENT_RESPONSE = "";
    private SwipeRefreshLayout pullToRefresh;
    private ScrollView CV_no_item_found;
    private ProgressBar PB_threads;
    TextView cancel, selectedCount, selectAll;
    RelativeLayout toolBar, actionBar;
    private FloatingActionButton FB_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_i_threads);

        iniViews();

        backButton.setOnClickListener(view -> finish());
        // The refresh icon and pull-to-refresh both do a full reload. isOnScroll is reset first so
        // that the reply replaces threatList instead of appending to it.
        IV_Refresh.setOnClickListener(view -> {
            isOnScroll = false;
            onRequest("0");
        });
        pullToRefresh.setOnRefreshListener(() -> {
            isOnScroll = false;
            onRequest("0");
        });

    }

    /**
     * Requests one page of threats starting at the given offset, which is sent as the count
     * parameter. "0" means a full reload, and scroll loads pass the number of rows already held.
     * Without Wi-Fi, as reported by Utility.isWifiConnected, nothing is sent and a no-internet
     * alert is shown instead.
     */
    private void onRequest(String items) {

        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                CURRENT_RESPONSE = "GET_THREATS";
                // In HTTP mode the offset travels in a JSON body and in HTTPS mode as a query
                // string. For example, offset 20 becomes {"count":"20"} or ?count=20.
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, NetworkModeKey).equals(NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject().put("count", items)).execute(URL_AI_THREATS);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, NetworkModeKey).equals(NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?count=" + items).execute(URL_AI_THREATS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first scrolls the list to the top when the first row is not fully visible and the
        // empty view is hidden. This includes the -1 returned when no row is fully visible. Only a
        // back press at the top, or on the empty view, leaves the activity.
        if (((LinearLayoutManager) RV_AIThreads.getLayoutManager()).findFirstCompletelyVisibleItemPosition() != 0 && CV_no_item_found.getVisibility() != View.VISIBLE) {
            RV_AIThreads.smoothScrollToPosition(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Looks up the views, sets up a vertical list with dividers, starts the first full load, and
     * wires the clear menu, the selection controls and the endless scroll listener. The scroll
     * listener is attached to the list only later, in iniRecycler, once a full load has rows.
     */
    private void iniViews() {
        PB_threads = findViewById(R.id.PB_threads);
        RV_AIThreads = findViewById(R.id.RV_AIThreads);
        IV_Refresh = findViewById(R.id.IV_Refresh);
        backButton = findViewById(R.id.button_back);
        pullToRefresh = findViewById(R.id.pullToRefresh);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);

        threatList = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        RV_AIThreads.setLayoutManager(manager);
        RV_AIThreads.setHasFixedSize(true);
        RV_AIThreads.setNestedScrollingEnabled(false);
        RV_AIThreads.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The first page is requested as soon as the list is configured, as a full load with
        // offset 0.
        onRequest("0");
        IV_ClearAll = findViewById(R.id.clearAllThreats);
        IV_ClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(AIThreatActivity.this, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The menu item is matched by its title text, so this branch runs only
                        // when the title from attack_menu is exactly "Clear all". Returning false
                        // leaves the click unconsumed.
                        if (item.getTitle().equals("Clear all")) {

                            // getChildCount counts the row views currently attached to the list.
                            // When no rows are shown, a message appears instead of the
                            // confirmation dialog.
                            if (RV_AIThreads.getChildCount() > 0) {

                                new AlertDialog.Builder(AIThreatActivity.this)
                                        .setTitle("Delete Threats.")
                                        .setMessage("Are you sure you want to delete all the threats?")
                                        .setIcon(R.drawable.ic_warning)
                                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                // The quotes are part of the value, so the server
                                                // receives "clearAll" as a quoted token, in the same
                                                // form as the quoted ids built by getClearData.
                                                sendClearRequest("\"clearAll\"");

                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).show();

                            } else {
                                Utility.alertMessage(AIThreatActivity.this, "No new threats.", "No threats to clear.");
                            }

                        }


                        return false;
                    }
                });
                popup.inflate(R.menu.attack_menu);
                popup.show();
            }
        });
        selectedCount = findViewById(R.id.TV_selected_count);
        toolBar = findViewById(R.id.LL_Toolbar);
        actionBar = findViewById(R.id.actionBar);
        cancel = findViewById(R.id.TV_cancel);
        selectAll = findViewById(R.id.TV_select_all);
        // Cancel leaves selection mode: the adapter drops every selection, the normal toolbar
        // replaces the action bar and delete button, and the label returns to "Select All".
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aiThreatAdapter.clearSelection();
                actionBar.setVisibility(View.GONE);
                FB_delete.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                selectAll.setText("Select All");
            }
        });
        // Asks the adapter to select every row. The label then reads "All Selected" until cancel,
        // a tap that deselects a row, or a new load resets it.
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAll();
                selectAll.setText("All Selected");
            }
        });
        FB_delete = findViewById(R.id.FB_delete);
        FB_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog text uses the adapter's selected-item list size, for example "delete
                // 3 threats?". The ids that are sent come from getSelectedIds through
                // getClearData.
                if (RV_AIThreads.getChildCount() > 0) {
                    new AlertDialog.Builder(AIThreatActivity.this)
                            .setTitle("Delete Threats.")
                            .setMessage("Are you sure you want to delete " + aiThreatAdapter.getSelectedItems().size() + " threats?")
                            .setIcon(R.drawable.ic_warning)
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    sendClearRequest(getClearData(aiThreatAdapter.getSelectedIds()));

                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();

                }
            }
        });
        // Loads the next page only when the previous reply was a full page and at least 20 rows
        // are held. totalItemsCount is passed as the offset, so after a first page of 20 rows the
        // next request asks for count 20.
        scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (isFetchData && threatList.size() >= 20) {
                    isOnScroll = true;
                    onRequest(String.valueOf(totalItemsCount));
                }
            }
        };
        isOnScroll = false;
    }


    /**
     * Sends the user's choice for one notification. The action code from the item dialogs selects
     * the endpoint and the alarm type, and status is sent as "0" for each of the four known codes.
     */
    private void sendStatusChangeRequest(String id, String status) {

        String url = "", alarmType = "2";

        // Codes "1" (allow) and "2" (block) go to the profiling endpoints with alarm type 4. Code
        // "3" goes to the security-policy allow endpoint with type 2, and code "4" goes to the
        // AI-detection allow endpoint with type 5. These types match the codes parsed as Device
        // Profiling, Security Alert and AI Detection.
        switch (status) {
            case "1":
                url = URL_PROFILING_ALLOW;
                alarmType = "4";
                status = "0";
                break;
            case "2":
                url = URL_PROFILING_BLOCK;
                alarmType = "4";
                status = "0";
                break;
            case "3":
                url = URL_SECURITYPOLICIES_ALLOW;
                alarmType = "2";
                status = "0";
                break;
            case "4":
                url = URL_AIDETECTION_ALLOW;
                alarmType = "5";
                status = "0";
                break;
            default:
                alarmType = "";
                status = "";
                break;
        }

        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                CURRENT_RESPONSE = "Update_Status";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, NetworkModeKey).equals(NetworkModeHttp)) {
                    // HTTP mode sends the id under notification_id, with listname "notifications"
                    // and the status under "status". HTTPS mode sends only a query string and
                    // names the status notification_status; a profiling block for id 12, for
                    // example, gives ?notification_id=12&notification_status=0&alarm_type=4.
                    new JsonTaskFirewall(this, new JSONObject()
                            .put("listname", "notifications")
                            .put("notification_id", id)
                            .put("status", status)
                            .put("alarm_type", alarmType))
                            .execute(url);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, NetworkModeKey).equals(NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?notification_id=" + id + "&notification_status=" + status + "&alarm_type=" + alarmType).execute(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * Rebuilds the view after a full load. It first stops the refresh spinner, the progress bar
     * and the progress dialog, then shows either the rows with a new adapter or the empty view.
     * Creating a new adapter drops any previous selection, and both branches end with the normal
     * toolbar shown and the selection controls hidden.
     */
    private void iniRecycler() {
        if (pullToRefresh.isRefreshing()) {
            pullToRefresh.setRefreshing(false);
        }
        if (PB_threads != null) {
            PB_threads.setVisibility(View.GONE);
        }
        Utility.hideProgress();
        if (threatList.size() > 0) {
            aiThreatAdapter = new AIThreatAdapter(this, threatList);
            aiThreatAdapter.setItemClick(new AIThreatAdapter.OnItemClick() {
                @Override
                public void onItemClick(View view, AlertModel alertModel, int position) {
                    // While any row is selected, a tap grows or shrinks the selection instead of
                    // opening a dialog. The label switches to "All Selected" once every row is
                    // chosen, for example 20 of 20.
                    if (aiThreatAdapter.selectedItemCount() > 0) {
                        toggleSelection(position);
                        if (aiThreatAdapter.selectedItemCount() == aiThreatAdapter.getItemCount()) {
                            selectAll.setText("All Selected");
                        } else {
                            selectAll.setText("Select All");
                        }

                    } else {
                        // The dialog is chosen by the display name set while parsing. Names
                        // without a branch here, such as "Device Found" or "Notice", do nothing on
                        // tap. Each button passes the action code that sendStatusChangeRequest
                        // maps to an endpoint.
                        if (alertModel.getName().equals("Security Alert")) {
                            new AlertDialog.Builder(AIThreatActivity.this)
                                    .setTitle("Security Alert")
                                    .setMessage(alertModel.getMessage())
                                    .setIcon(R.drawable.ic_warning)
                                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            sendStatusChangeRequest("" + alertModel.getAlertId(), "3");
                                        }
                                    }).show();

                        } else if (alertModel.getName().equals("Device Profiling")) {
                            new AlertDialog.Builder(AIThreatActivity.this)
                                    .setTitle("Device Profiling")
                                    .setMessage(alertModel.getMessage())
                                    .setIcon(R.drawable.ic_warning)
                                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            sendStatusChangeRequest("" + alertModel.getAlertId(), "1");
                                        }
                                    }).setNegativeButton("Block", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    sendStatusChangeRequest("" + alertModel.getAlertId(), "2");
                                }
                            }).show();
                        } else if (alertModel.getName().equals("AI Detection")) {
                            new AlertDialog.Builder(AIThreatActivity.this)
                                    .setTitle("AI Detection")
                                    .setMessage(alertModel.getMessage())
                                    .setIcon(R.drawable.ic_warning)
                                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            sendStatusChangeRequest("" + alertModel.getAlertId(), "4");
                                        }
                                    }).show();
                        }
                    }

                }

                @Override
                public void onLongPress(View view, AlertModel alertModel, int position) {
                    // A long press enters selection mode by selecting this row; toggleSelection
                    // then swaps in the action bar.
                    toggleSelection(position);

                }
            });
            aiThreatAdapter.notifyDataSetChanged();
            RV_AIThreads.setAdapter(aiThreatAdapter);
            pullToRefresh.setVisibility(View.VISIBLE);
            CV_no_item_found.setVisibility(View.GONE);
            RV_AIThreads.setVisibility(View.VISIBLE);
            // resetState follows so that the listener's page tracking restarts with the freshly
            // built list.
            RV_AIThreads.addOnScrollListener(scrollListener);
            scrollListener.resetState();
            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
        } else {
            pullToRefresh.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_AIThreads.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
        }
    }


    /**
     * Deletes threats on the server. message is either the quoted "clearAll" token or a quoted,
     * comma-separated id list, and the reply is handled under the CLEAR_THREATS tag.
     */
    private void sendClearRequest(String message) {

        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                CURRENT_RESPONSE = "CLEAR_THREATS";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, NetworkModeKey).equals(NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject()
                            .put("listname", "threats")
                            .put("data", message))
                            .execute(URL_CLEAR_LIST);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, NetworkModeKey).equals(NetworkModeHttps)) {
                    // HTTPS mode wraps the value in brackets, so selected ids 5 and 9 go out as
                    // data=["5","9"]. HTTP mode sends the same quoted string without brackets in
                    // the data field.
                    new JsonTaskFirewall(this, "?listname=threats&data=[" + message + "]").execute(URL_CLEAR_LIST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * Toggles one row in the adapter, then swaps the bars by the new count. Zero restores the
     * toolbar; otherwise the action bar shows a label such as "2 Selected" together with the
     * delete button.
     */
    private void toggleSelection(int pos) {
        aiThreatAdapter.toggleSelection(pos);
        int count = aiThreatAdapter.selectedItemCount();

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

        // When every row is selected and the last page has been loaded, the single token "all" is
        // sent instead of ids. For example, 3 of 3 selected gives "all", while ids 5 and 9 of 20
        // give "5","9" with the quotes included.
        return selectedIds.size() == aiThreatAdapter.getItemCount() && !isFetchData ? "\"all\"" : "\"" + TextUtils.join("\",\"", selectedIds) + "\"";
    }

    /**
     * Uses the same bar switching as toggleSelection, applied after the adapter selects every row.
     */
    private void selectAll() {

        aiThreatAdapter.selectAll();
        int count = aiThreatAdapter.selectedItemCount();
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
     * Handles every reply by switching on the tag set before the request. A null result is treated
     * like a failed parse.
     */
    @Override
    public void onJSONResponseListener(Object json) {
        String result = (String) json;
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);

                switch (CURRENT_RESPONSE) {
                    case "GET_THREATS":
                        // Success is the string "true" in the status field; in that case the
                        // response field holds the array of notifications.
                        if (object.getString("status").equals("true")) {
                            JSONArray response_array = object.getJSONArray("response");
                            // A full load replaces the rows, while a scroll load keeps them and
                            // appends the new page.
                            if (!isOnScroll) {
                                threatList.clear();
                            }

                            for (int j = 0; j < response_array.length(); j++) {
                                JSONObject jsonObject = response_array.getJSONObject(j);

                                String alarm_type = jsonObject.getString("alarm_type");
                                String desc = jsonObject.getString("desc");
                                String time = jsonObject.getString("time");
                                AlertModel alertModel = new AlertModel();
                                // alarm_type codes 1 to 6 become display names, and any other
                                // value is shown as is, so "7" appears as the name "7". The names
                                // Security Alert, Device Profiling and AI Detection are the ones
                                // the tap handler in iniRecycler matches on.
                                if (alarm_type.equals("1")) {
                                    alertModel.setName("Device Found");
                                } else if (alarm_type.equals("2")) {
                                    alertModel.setName("Security Alert");
                                } else if (alarm_type.equals("3")) {
                                    alertModel.setName("Notice");
                                } else if (alarm_type.equals("4")) {
                                    alertModel.setName("Device Profiling");
                                } else if (alarm_type.equals("5")) {
                                    alertModel.setName("AI Detection");
                                } else if (alarm_type.equals("6")) {
                                    alertModel.setName("Thingz Firewall Alert");
                                } else {
                                    alertModel.setName(alarm_type);
                                }

                                alertModel.setTime(time);
                                alertModel.setMessage(desc);
                                // getInt throws on a non-numeric notification_id, which sends the
                                // whole reply to the catch block.
                                alertModel.setAlertId(jsonObject.getInt("notification_id"));
                                alertModel.setDestIp(jsonObject.getString("dest"));
                                alertModel.setSrcIp(jsonObject.getString("src"));
                                threatList.add(alertModel);
                            }

                            // A page of exactly 20 rows allows another scroll load. For example,
                            // 20 rows keeps paging on, while 7 rows turns it off.
                            isFetchData = response_array.length() == 20;
                        } else {
                            // A failed fetch stops paging. The server message is shown in a toast
                            // only for a full load, so a failed page append stays silent.
                            isFetchData = false;
                            if (!isOnScroll) {

                                Toast.makeText(this, object.getString("response"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // A full load rebuilds the adapter. A scroll load only stops the
                        // indicators, resets the scroll listener and notifies the existing adapter
                        // of the appended rows.
                        if (!isOnScroll) {
                            selectAll.setText("Select All");
                            iniRecycler();
                        } else {
                            if (pullToRefresh.isRefreshing()) {
                                pullToRefresh.setRefreshing(false);
                            }
                            if (PB_threads != null) {
                                PB_threads.setVisibility(View.GONE);
                            }
                            selectAll.setText("Select All");
                            Utility.hideProgress();
                            scrollListener.resetState();
                            aiThreatAdapter.notifyDataSetChanged();
                        }
                        break;
                    // The server message is shown whether or not the change succeeded. The list is
                    // then reloaded from offset 0 so that the changed notification reflects the
                    // server's state.
                    case "Update_Status":
                        Utility.hideProgress();
                        if (object.getString("status").equals("true")) {
                            Utility.alertMessage(this, "Alert", object.getString("response"));
                        } else {
                            Utility.alertMessage(this, "Alert", object.getString("response"));
                        }
                        isOnScroll = false;
                        onRequest("0");
                        break;
                    case "CLEAR_THREATS":
                        Utility.hideProgress();
                        // Success here requires status to equal "True". On success the rows are
                        // cleared and the adapter notified at once, before a fresh load from
                        // offset 0.
                        if (object.getString("status").equals("True")) {
                            Utility.alertMessage(this, "Alert", object.getString("response"));
                            threatList.clear();
                            aiThreatAdapter.notifyDataSetChanged();
                            isOnScroll = false;
                            onRequest("0");
                        } else {
                            Utility.alertMessage(this, "Alert", "Unable to remove threats.");
                        }
                        break;
                }
            } catch (Exception ignored) {
                // Any exception, for example a missing key or a body that is not JSON, hides the
                // list, stops every progress indicator and shows the empty view, whichever request
                // was pending.
                if (pullToRefresh.isRefreshing()) {
                    pullToRefresh.setRefreshing(false);
                }
                if (PB_threads != null) {
                    PB_threads.setVisibility(View.GONE);
                }
                Utility.hideProgress();
                pullToRefresh.setVisibility(View.GONE);
                CV_no_item_found.setVisibility(View.VISIBLE);
                RV_AIThreads.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                FB_delete.setVisibility(View.GONE);
            }
        } else {
            // A null result gets the same fallback as a parse failure: the empty view with the
            // normal toolbar and no selection controls.
            if (pullToRefresh.isRefreshing()) {
                pullToRefresh.setRefreshing(false);
            }
            if (PB_threads != null) {
                PB_threads.setVisibility(View.GONE);
            }
            Utility.hideProgress();
            pullToRefresh.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_AIThreads.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
        }

    }

}
