/*
 * Shows a paged list of firewall notifications fetched over Wi-Fi and lets the user clear them or
 * answer them with allow or block. Each network action first stores a tag in CURRENT_RESPONSE and
 * then starts a JsonTaskFirewall with this activity as its listener. onJSONResponseListener
 * switches on that one field to decide how to read the reply, so a reply is handled according to
 * the request started most recently. A fetch replaces or extends alaramList depending on
 * isOnScroll, and pages of 20 rows set isFetchData, which gates the endless scroll. Clear and
 * status replies both end by fetching the first page again, and a long press enters a selection
 * mode that swaps the toolbar for an action bar and a delete button.
 */
package com.ralsator.thingzfirewall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.ralsator.thingzfirewall.adapters.AlaramAdapter;
import com.ralsator.thingzfirewall.model.AlertModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.EndlessRecyclerViewScrollListener;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmsActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {
    private RecyclerView RV_Alerts;
    private ProgressBar PB_Adult;
    /**
     * Rows backing the list. A full refresh clears it, scroll pages append to it, and each new
     * AlaramAdapter is built over it.
     */
    private List<AlertModel> alaramList;
    private AlaramAdapter alaramAdapter;
    /**
     * True while the last fetched page held exactly 20 rows, so more may exist. It starts true so
     * the first scroll can load a page, and getClearData also reads it.
     */
    private boolean isFetchData = true;
    /**
     * Tag of the pending request: "GET_NOTIFICATIONS", "CLEAR_NOTIFICATIONS" or "Update_Status".
     * The empty start value matches no case in the reply handler.
     */
    private String CURRENT_RESPONSE = "";
    private ImageView IV_Refresh, backButton;
    private ScrollView CV_no_item_found;
    private SwipeRefreshLayout pullToRefresh;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * True only for page loads started by the scroll listener. It makes the reply append to the
     * list and update the existing adapter instead of rebuilding it.
     */
    private boolean isOnScroll;
    TextView selectedCount,selectAll,cancel;
    RelativeLayout toolBar,actionBar;
    private FloatingActionButton FB_delete;
    private ImageView IV_ClearAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // hide the title bar
        setContentView(R.layout.activity_alarms);
        // Besides binding views, iniViews also starts the first fetch of page "0".
        iniViews();
        backButton.setOnClickListener(view -> finish());
        IV_Refresh.setOnClickListener(view -> {
            // Clearing isOnScroll makes the reply replace the list rather than append to it.
            isOnScroll = false;
            onRequest("0");
        });
        pullToRefresh.setOnRefreshListener(() -> {
            isOnScroll = false;
            onRequest("0");
        });
    }

    @Override
    public void onBackPressed() {
        // The cast relies on the LinearLayoutManager set in iniViews. If no row is fully visible,
        // the result is -1, which also counts as "not at top".
        int firstVisibleItem = ((LinearLayoutManager) RV_Alerts.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        // The first back press scrolls a scrolled list to the top and the second one leaves. When
        // the empty view is showing, back leaves at once.
        if (firstVisibleItem != 0 && CV_no_item_found.getVisibility() != View.VISIBLE) {
            RV_Alerts.smoothScrollToPosition(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * items is the offset of the page to load: "0" for the first page, or the number of rows
     * already loaded. HTTP mode sends it in a JSON body as "count", and HTTPS mode sends it as a
     * query string such as "?count=40". The progress shown here is hidden again in the reply
     * handler.
     */
    private void onRequest(String items) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                // The tag must be set before execute so the reply is routed to the
                // notification-list case.
                CURRENT_RESPONSE = "GET_NOTIFICATIONS";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject().put("count", items)).execute(Constants.URL_ALARAM);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?count=" + items).execute(Constants.URL_ALARAM);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * data is already quoted. It is either "\"clearAll\"", "\"all\"" or a list of quoted ids from
     * getClearData. In HTTPS mode it is wrapped in brackets, so ids 12 and 15 give
     * "?listname=notifications&data=[\"12\",\"15\"]".
     */
    private void sendClearRequest(String data) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                Constants.isClearList = true;
                // Routes the reply to the case that drops the selection and reloads page 0.
                CURRENT_RESPONSE = "CLEAR_NOTIFICATIONS";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject().put("listname", "notifications").put("data", data)).execute(Constants.URL_CLEAR_LIST);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?listname=notifications&data=[" + data + "]").execute(Constants.URL_CLEAR_LIST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * requestType picks the endpoint: "1" is profiling allow, "2" is profiling block, "3" is
     * security-policy allow and "4" is AI-detection allow. Each sets an alarm_type equal to the
     * code the reply handler maps to that alert name, and every case sets status "0". Any other
     * value leaves url, status and alarmType empty.
     */
    private void sendStatusChangeRequest(String id, String requestType) {
        String url = "";
        String status = "";
        String alarmType = "";
        switch (requestType) {
            case "1":
                url = Constants.URL_PROFILING_ALLOW;
                alarmType = "4";
                status = "0";
                break;
            case "2":
                url = Constants.URL_PROFILING_BLOCK;
                alarmType = "4";
                status = "0";
                break;
            case "3":
                url = Constants.URL_SECURITYPOLICIES_ALLOW;
                alarmType = "2";
                status = "0";
                break;
            case "4":
                url = Constants.URL_AIDETECTION_ALLOW;
                alarmType = "5";
                status = "0";
                break;
        }
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                CURRENT_RESPONSE = "Update_Status";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    // The two modes use different key names. HTTP sends "status" plus "listname",
                    // while HTTPS sends "notification_status" and no listname.
                    new JsonTaskFirewall(this, new JSONObject().put("listname", "notifications").put("notification_id", id).put("status", status).put("alarm_type", alarmType)).execute(url);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?notification_id="+id+"&notification_status="+status+"&alarm_type="+alarmType).execute(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    private void iniViews() {
        PB_Adult = findViewById(R.id.PB_Adult);
        RV_Alerts = findViewById(R.id.RV_Alerts);
        IV_Refresh = findViewById(R.id.IV_Refresh);
        backButton = findViewById(R.id.button_back);
        pullToRefresh = findViewById(R.id.pullToRefresh);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);

        // The list is created before the first request so that onLoadMore and the reply handler
        // never see it unset.
        alaramList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RV_Alerts.setLayoutManager(linearLayoutManager);
        RV_Alerts.setHasFixedSize(true);
        RV_Alerts.setNestedScrollingEnabled(false);
        RV_Alerts.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        selectedCount = findViewById(R.id.TV_selected_count);
        toolBar = findViewById(R.id.LL_Toolbar);
        actionBar = findViewById(R.id.actionBar);
        cancel = findViewById(R.id.TV_cancel);
        // Leaves selection mode: it clears the adapter's marks, restores the normal toolbar and
        // resets the select-all label.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alaramAdapter.clearSelection();
                actionBar.setVisibility(View.GONE);
                FB_delete.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                selectAll.setText("Select All");
            }
        });
        selectAll = findViewById(R.id.TV_select_all);
        // Selects every loaded row, not rows on pages that have not been fetched yet.
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAll();
                selectAll.setText("All Selected");
            }
        });
        FB_delete = findViewById(R.id.FB_deleteNotifications);
        FB_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getChildCount counts row views currently laid out, not data rows, so the dialog
                // appears whenever any row is on screen.
                if (RV_Alerts.getChildCount() > 0) {
                    new AlertDialog.Builder(AlarmsActivity.this)
                            .setTitle("Clear Notifications.")
                            .setMessage("Are you sure you want to clear " + alaramAdapter.getSelectedItems().size() + " notifications?")
                            .setIcon(R.drawable.ic_warning)
                            .setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // getClearData turns the selected ids into the quoted payload
                                    // that sendClearRequest expects.
                                    sendClearRequest(getClearData(alaramAdapter.getSelectedIds()));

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

        IV_ClearAll = findViewById(R.id.clearAllNotifications);
        IV_ClearAll.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(this, view);
            popup.setOnMenuItemClickListener(item -> {
                // The menu item is matched by its title text, so this string must match the title
                // in the attack_menu resource.
                if (item.getTitle().equals("Clear all")) {
                    if (RV_Alerts.getChildCount() > 0) {
                        new AlertDialog.Builder(AlarmsActivity.this)
                                .setTitle("Clear all notifications.")
                                .setMessage("Are you sure you want to clear all the notifications?")
                                .setIcon(R.drawable.ic_warning)
                                .setPositiveButton("Clear All", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // clear all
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
                        Utility.alertMessage(AlarmsActivity.this, "No new notifications.", "No notifications to clear.");
                    }
                }
                // Returning false reports the click as unhandled to PopupMenu. The dialog has
                // already been shown by then.
                return false;
            });
            popup.inflate(R.menu.attack_menu);
            popup.show();
        });

        // Loads the next page only when the last page was full and at least 20 rows are present,
        // using totalItemsCount as the offset. For example, after 20 rows a scroll near the end
        // requests count "20". A reply of 20 rows keeps paging on, while a reply of 7 sets
        // isFetchData false and stops it.
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (isFetchData) {
                    if (alaramList.size() >= 20) {
                        isOnScroll = true;
                        onRequest(String.valueOf(totalItemsCount));
                    }
                }
            }
        };
        // The first load is a full refresh, so the reply goes through iniRecycler.
        isOnScroll = false;
        onRequest("0");
    }

    /**
     * Runs after each full-refresh reply. It stops every spinner and either builds a fresh
     * adapter, which drops any selection and returns the screen to normal mode, or shows the empty
     * view when no rows came back.
     */
    private void iniRecycler() {
        if (pullToRefresh.isRefreshing())
            pullToRefresh.setRefreshing(false);
        if (PB_Adult != null)
            PB_Adult.setVisibility(View.GONE);
        Utility.hideProgress();
        if (alaramList.size() > 0) {
            alaramAdapter = new AlaramAdapter(this, alaramList);
            alaramAdapter.setItemClick(new AlaramAdapter.OnItemClick() {
                @Override
                public void onItemClick(View v, AlertModel obj, int position) {
                    // While any row is selected, a tap toggles that row. Otherwise the tap opens
                    // the dialog that matches the name set from alarm_type. "Device Found",
                    // "Notice" and unmapped codes open no dialog.
                    if (alaramAdapter.selectedItemCount() > 0) {
                        toggleSelection(position);
                        // The label flips to "All Selected" only when the selected count equals
                        // the adapter's row count, for example 20 of 20.
                        if (alaramAdapter.selectedItemCount() == alaramAdapter.getItemCount()) {
                            selectAll.setText("All Selected");
                        }else {
                            selectAll.setText("Select All");
                        }
                    } else if (obj.getName().equals("Security Alert")){
                        new AlertDialog.Builder(AlarmsActivity.this)
                                .setTitle("Security Alert")
                                .setMessage(obj.getMessage())
                                .setIcon(R.drawable.ic_warning)
                                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Code "3" sends the security-policy allow request with
                                        // alarm_type "2".
                                        sendStatusChangeRequest(""+obj.getAlertId(),"3");
                                    }
                                })
                                .show();
                    } else if (obj.getName().equals("Device Profiling")) {
                        new AlertDialog.Builder(AlarmsActivity.this)
                                .setTitle("Device Profiling")
                                .setMessage(obj.getMessage())
                                .setIcon(R.drawable.ic_warning)
                                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        //1 - Allow
                                        sendStatusChangeRequest(""+obj.getAlertId(),"1");
                                    }
                                })
                                .setNegativeButton("Block", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        //2 - block
                                        sendStatusChangeRequest(""+obj.getAlertId(),"2");
                                    }
                                })
                                .show();
                    } else if (obj.getName().equals("AI Detection")) {
                        new AlertDialog.Builder(AlarmsActivity.this)
                                .setTitle("AI Detection")
                                .setMessage(obj.getMessage())
                                .setIcon(R.drawable.ic_warning)
                                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Code "4" sends the AI-detection allow request with
                                        // alarm_type "5".
                                        sendStatusChangeRequest(""+obj.getAlertId(),"4");
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onLongPress(View v, AlertModel obj, int position) {
                    // A long press is the only way into selection mode, because a plain tap
                    // toggles only once something is already selected.
                    toggleSelection(position);
                }
            });
            alaramAdapter.notifyDataSetChanged();
            RV_Alerts.setAdapter(alaramAdapter);
            pullToRefresh.setVisibility(View.VISIBLE);
            CV_no_item_found.setVisibility(View.GONE);
            RV_Alerts.setVisibility(View.VISIBLE);
            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
            // The scroll listener is attached only once rows exist. resetState is called on it
            // together with the new data.
            RV_Alerts.addOnScrollListener(scrollListener);
            scrollListener.resetState();
        } else {
            pullToRefresh.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_Alerts.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the bars in step with the adapter after each toggle. A count of 0 leaves selection
     * mode, and a count of 3 shows "3 Selected" with the delete button.
     */
    private void toggleSelection(int position) {
        alaramAdapter.toggleSelection(position);
        int count = alaramAdapter.selectedItemCount();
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
     * When every row is selected and the last page has been loaded this returns "\"all\"".
     * Otherwise it returns the ids quoted and comma-joined, so ["12","15"] becomes
     * "\"12\",\"15\"".
     */
    private String getClearData(List<String> selectedIds) {
        String p_list = "";
        // "all" is chosen only when every loaded row is selected and the last page was short, so
        // no rows remain unloaded. For example, 7 rows from a short page with all 7 selected give
        // "\"all\"", while 20 rows from a full page with all 20 selected still send the 20 ids. An
        // empty list joins to "\"\"".
        if (selectedIds.size() == alaramAdapter.getItemCount() && !isFetchData) {
            p_list = "\"all\"";
        } else {
            p_list = "\"" + TextUtils.join("\",\"", selectedIds) + "\"";
        }
        return p_list;
    }

    /**
     * The count is 0 here only when the adapter holds no rows, in which case selection mode is
     * left as it was.
     */
    private void selectAll() {
        alaramAdapter.selectAll();
        int count = alaramAdapter.selectedItemCount();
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
    public void onJSONResponseListener(Object json) {
        // The reply is expected to be a String or null. Any other type fails this cast before the
        // try block.
        String response = (String) json;
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                switch (CURRENT_RESPONSE) {
                    case "GET_NOTIFICATIONS":
                        // A full refresh empties the list before adding rows, while a scroll page
                        // keeps the loaded rows and appends to them.
                        if (!isOnScroll) {
                            alaramList.clear();
                        }
                        // This case and the status-update case compare against "true", while the
                        // clear case compares against "True".
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("response");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String alarm_type = object.getString("alarm_type");
                                String desc = object.getString("desc");
                                String time = object.getString("time");
                                int notification_id = object.getInt("notification_id");

                                AlertModel alertModel = new AlertModel();
                                // Maps type codes to the names the tap handler checks. Any code
                                // outside 1 to 5 is shown as the raw code.
                                if (alarm_type.equals("1")) {
                                    alertModel.setName("Device Found");
                                } else if (alarm_type.equals("2")) {
                                    alertModel.setName("Security Alert");
                                } else if (alarm_type.equals("3")) {
                                    alertModel.setName("Notice");
                                }else if (alarm_type.equals("4")) {
                                    alertModel.setName("Device Profiling");
                                }else if (alarm_type.equals("5")) {
                                    alertModel.setName("AI Detection");
                                } else {
                                    alertModel.setName(alarm_type);
                                }
                                alertModel.setTime(time);
                                alertModel.setMessage(desc);
                                alertModel.setAlertId(notification_id);
                                alaramList.add(alertModel);
                            }
                            // A page of exactly 20 rows, matching the threshold in onLoadMore,
                            // keeps paging on. Any shorter page ends it.
                            if (jsonArray.length() == 20) {
                                isFetchData = true;
                            } else {
                                isFetchData = false;
                            }
                        } else {
                            // A failed status stops further scroll fetches. Its message is shown
                            // as a toast only on a full refresh, so failing scroll pages stay
                            // silent.
                            isFetchData = false;
                            if (!isOnScroll) {
                                Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // A full refresh rebuilds the adapter through iniRecycler. A scroll page
                        // only hides spinners and notifies the existing adapter of the appended
                        // rows.
                        if (!isOnScroll) {
                            selectAll.setText("Select All");
                            iniRecycler();
                        } else {
                            if (pullToRefresh.isRefreshing())
                                pullToRefresh.setRefreshing(false);
                            if (PB_Adult != null)
                                PB_Adult.setVisibility(View.GONE);
                            selectAll.setText("Select All");
                            Utility.hideProgress();
                            scrollListener.resetState();
                            alaramAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "CLEAR_NOTIFICATIONS":
                        // The selection is dropped whether or not the clear succeeded, and page 0
                        // is then fetched again to show the server's list.
                        alaramAdapter.clearSelection();
                        Utility.hideProgress();
                        if (jsonObject.getString("status").equals("True")) {
                            Utility.alertMessage(AlarmsActivity.this, "Alert", jsonObject.getString("response"));
                        } else {
                            Utility.alertMessage(AlarmsActivity.this, "Alert", "Unable to remove notifications.");
                        }
                        isOnScroll = false;
                        onRequest("0");
                        break;
                    case "Update_Status":
                        // Whatever the status, the server's response text is shown and the list is
                        // reloaded from page 0.
                        Utility.hideProgress();
                        if (jsonObject.getString("status").equals("true")) {
                            Utility.alertMessage(AlarmsActivity.this, "Alert", jsonObject.getString("response"));
                        } else {
                            Utility.alertMessage(AlarmsActivity.this, "Alert", jsonObject.getString("response"));
                        }
                        isOnScroll = false;
                        onRequest("0");
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (pullToRefresh.isRefreshing())
                    pullToRefresh.setRefreshing(false);
                if (PB_Adult != null)
                    PB_Adult.setVisibility(View.GONE);
                Utility.hideProgress();
                pullToRefresh.setVisibility(View.GONE);
                CV_no_item_found.setVisibility(View.VISIBLE);
                RV_Alerts.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
                FB_delete.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
            }
        } else {
            // A null reply gets the same empty-view reset as a parse failure.
            if (pullToRefresh.isRefreshing())
                pullToRefresh.setRefreshing(false);
            if (PB_Adult != null)
                PB_Adult.setVisibility(View.GONE);
            Utility.hideProgress();
            pullToRefresh.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_Alerts.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            FB_delete.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
        }
    }
}
