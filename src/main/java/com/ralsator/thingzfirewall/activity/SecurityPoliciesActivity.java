/*
 * Shows the firewall rules held by a device, fetched 20 at a time, and lets the user add one rule
 * through a bottom dialog or delete selected rules or all of them. Each request goes through
 * JsonTaskFirewall, either as a JSON body in HTTP mode or as a query string in HTTPS mode, as
 * NetworkModeSingleton reports. Every reply arrives at the one callback, onJSONResponseListener.
 * So CURRENT_RESPONSE is set just before each request, and the callback switches on it to choose
 * how to parse the reply. rulesList is shared by the fetch, add and delete branches and by the
 * adapter, and iniRecycler rebuilds the adapter from it and resets the selection toolbar.
 */
package com.ralsator.thingzfirewall.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.ralsator.thingzfirewall.adapters.RulesAdapter;
import com.ralsator.thingzfirewall.model.RuleModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.EndlessRecyclerViewScrollListener;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the response listener so that it can pass itself to each JsonTaskFirewall and get the
 * reply back in onJSONResponseListener.
 */
public class SecurityPoliciesActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    /**
     * Static fields that point at the views of the most recently opened add-rule dialog; addRule
     * binds them again each time it runs.
     */
    public static TextView set_a_target, TV_IpAddress;
    /**
     * Sent unchanged as the "type" and "ip" fields of an add request; rule_ip has no initializer,
     * so it is null until something assigns it.
     */
    public static String rule_ip, rule_type = "";
    /**
     * A tag naming the request last started; the callback picks its parsing branch from this, so
     * it must be set before each request is executed.
     */
    public static String CURRENT_RESPONSE = "";
    /**
     * Row index used by the URL_DELETE_RULE branch both to remove from rulesList and to notify the
     * adapter.
     */
    public static int adapterPosition;
    RelativeLayout actionBar;
    TextView selectedCount, selectAll, cancel;
    RelativeLayout toolBar;
    private FloatingActionButton FB_AddRule, FB_delete;
    private ImageView IV_Back, IV_Refresh, IV_ClearAll;
    private Dialog dialog;
    private SwipeRefreshLayout SR_Rules;
    private List<RuleModel> rulesList;
    private ScrollView CV_no_item_found;
    private RecyclerView RV_Rules;
    private RulesAdapter adapter;
    /**
     * True while the last page came back with exactly 20 rows; it gates onLoadMore and decides
     * whether getClearData may send "all".
     */
    private boolean isFetchData = true;
    /**
     * True when the pending fetch is a next-page load, so its rows are appended to the list and
     * the existing adapter is kept instead of being rebuilt.
     */
    private boolean isOnScroll;
    private ProgressBar PB_SecurityPolicies;
    private EndlessRecyclerViewScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        // Must run before the listeners below, which use the fields it assigns; it also starts the
        // first fetch.
        iniViews();
        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FB_AddRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addRule();
            }
        });
        SR_Rules.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the scroll flag so the reply replaces the whole list; "0" is the row
                // offset of the first page.
                isOnScroll = false;
                sendRequest("0");
            }
        });
        IV_Refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOnScroll = false;
                sendRequest("0");
            }
        });

    }

    @Override
    public void onBackPressed() {
        // When the list is not at its top, the first back press scrolls up and a later one closes
        // the screen; with no rows the position is NO_POSITION (-1), so the empty-view check lets
        // back close at once.
        if (((LinearLayoutManager) RV_Rules.getLayoutManager()).findFirstCompletelyVisibleItemPosition() != 0) {
            if (CV_no_item_found.getVisibility() != View.VISIBLE) {
                RV_Rules.smoothScrollToPosition(0);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * When no view has focus, getCurrentFocus is null and requireNonNull throws; the catch logs
     * it, so the call then does nothing.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call and stores it in the field, so a successful add reply
     * dismisses the most recent dialog.
     */
    private void addRule() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_addrule);
        // A transparent window background lets the layout's own shape show; the parameters below
        // give full width, content height, bottom placement and the slide animation.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(layoutParams);
        ImageView cancel = dialog.findViewById(R.id.IV_cancle);
        cancel.setOnClickListener(view -> dialog.dismiss());
        set_a_target = dialog.findViewById(R.id.set_a_target);
        TV_IpAddress = dialog.findViewById(R.id.TV_IpAddress);
        EditText rule_message = dialog.findViewById(R.id.rule_message);
        Button btnSave = dialog.findViewById(R.id.btnSave);
        // Picking a target or a device opens another activity while the dialog stays open beneath
        // it.
        set_a_target.setOnClickListener(view -> startActivity(new Intent(this, RuleSetTargetActivity.class)));
        TV_IpAddress.setOnClickListener(view -> startActivity(new Intent(this, NetworkDevicesActivity.class).putExtra("callFrom", "SecurityPoliciesActivity").putExtra("notification", "false")));
        btnSave.setOnClickListener(view -> {
            hideKeyboard();
            // Values are read before focus is moved away from the message field.
            String etRuleTarget = set_a_target.getText().toString();
            String etDeviceIp = TV_IpAddress.getText().toString();
            String etRuleMessage = rule_message.getText().toString();
            rule_message.clearFocus();
            btnSave.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            // An unpicked field still shows its placeholder resource text; if the target still
            // reads R.string.set_a_target, an error is shown and no request is sent.
            if (etRuleTarget.equals(getResources().getString(R.string.set_a_target))) {
                set_a_target.setError(getResources().getString(R.string.required));
                set_a_target.requestFocus();
            } else if (etDeviceIp.equals(getResources().getString(R.string.select_a_device))) {
                TV_IpAddress.setError(getResources().getString(R.string.required));
                TV_IpAddress.requestFocus();
            } else {
                try {
                    // Without Wi-Fi the save does nothing, and unlike sendRequest no alert is
                    // shown.
                    if (Utility.isWifiConnected(this)) {
                        Utility.showProgress(this);
                        CURRENT_RESPONSE = "URL_ADD_RULE";
                        if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", rule_type);
                            jsonObject.put("ip", rule_ip);
                            // "name" carries the label shown in the device field, while "ip" comes
                            // from rule_ip.
                            jsonObject.put("name", etDeviceIp);
                            jsonObject.put("message", etRuleMessage);
                            jsonObject.put("dest", etRuleTarget);
                            Log.e(Constants.TAG,jsonObject.toString());
                            new JsonTaskFirewall(this, jsonObject).execute(Constants.URL_ADD_RULE);
                        } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                            // HTTPS mode sends the same five fields as query parameters instead of
                            // a JSON body; name, message and target are URL-encoded.
                            new JsonTaskFirewall(this, "?type=" + rule_type + "&ip=" + rule_ip + "&name=" + URLEncoder.encode(etDeviceIp, "UTF-8") + "&message=" + URLEncoder.encode(etRuleMessage, "UTF-8") + "&dest=" + URLEncoder.encode(etRuleTarget, "UTF-8")).execute(Constants.URL_ADD_RULE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Binds the views and wires the clear-all menu, the selection bar and the delete button, then
     * starts the first fetch and builds the paging listener.
     */
    private void iniViews() {
        rulesList = new ArrayList<>();
        PB_SecurityPolicies = findViewById(R.id.PB_SecurityPolicies);
        RV_Rules = findViewById(R.id.RV_Rules);
        SR_Rules = findViewById(R.id.SR_Rules);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);
        IV_Back = findViewById(R.id.IV_Back);
        FB_AddRule = findViewById(R.id.FB_AddRule);
        IV_Refresh = findViewById(R.id.IV_Refresh);
        IV_ClearAll = findViewById(R.id.clearAllPolicies);
        IV_ClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(SecurityPoliciesActivity.this, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The item is matched by its title text, so the title in attack_menu must
                        // read exactly "Clear all".
                        if (item.getTitle().equals("Clear all")) {
                            // getChildCount counts row views currently attached, so it is above
                            // zero whenever at least one row is laid out.
                            if (RV_Rules.getChildCount() > 0) {
                                new AlertDialog.Builder(SecurityPoliciesActivity.this)
                                        .setTitle("Clear all Rules.")
                                        .setMessage("Are you sure you want to clear all the rules?")
                                        .setIcon(R.drawable.ic_warning)
                                        .setPositiveButton("Clear All", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                // The token is passed already quoted, so HTTPS mode
                                                // sends data=["clearAll"].
                                                sendClearRequest("\"clearAll\"");
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                Utility.alertMessage(SecurityPoliciesActivity.this, "No new Rules.", "No Rules to clear.");
                            }
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.attack_menu);
                popupMenu.show();
            }
        });
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        RV_Rules.setLayoutManager(mLayoutManager);
        RV_Rules.setHasFixedSize(true);
        RV_Rules.setNestedScrollingEnabled(false);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        RV_Rules.addItemDecoration(divider);

        selectedCount = findViewById(R.id.TV_selected_count);
        toolBar = findViewById(R.id.LL_Toolbar);
        actionBar = findViewById(R.id.actionBar);
        cancel = findViewById(R.id.TV_cancel);
        selectAll = findViewById(R.id.TV_select_all);
        // Leaves selection mode: clears the adapter's selection, hides the action bar and the
        // delete button, and restores the normal toolbar and label.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.clearSelection();
                actionBar.setVisibility(View.GONE);
                // FB_delete is assigned a few lines further down; this works because the click can
                // only happen after iniViews has returned.
                FB_delete.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                selectAll.setText("Select All");
            }
        });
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
                if (RV_Rules.getChildCount() > 0) {
                    new AlertDialog.Builder(SecurityPoliciesActivity.this)
                            .setTitle("Delete Policies.")
                            .setMessage("Are you sure you want to delete " + adapter.getSelectedItems().size() + " Policies?")
                            .setIcon(R.drawable.ic_warning)
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // Sends the selected ids, or "all" when the whole list is
                                    // selected and fully loaded.
                                    sendClearRequest(getClearData(adapter.getSelectedIds()));
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
        // The first page is requested with offset 0 before the paging listener exists; the
        // listener is attached to the list later, in iniRecycler.
        sendRequest("0");
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Loads more only while the last page was full and at least one page is held;
                // totalItemsCount is the next offset, so with 20 rows loaded the request is
                // count=20.
                if (isFetchData) {
                    if (rulesList.size() >= 20) {
                        isOnScroll = true;
                        sendRequest(String.valueOf(totalItemsCount));
                    }
                }
            }
        };
        // Makes the first reply replace the list rather than append to it.
        isOnScroll = false;
    }

    /**
     * start is the row offset as a string: HTTP sends {"count": start} and HTTPS sends
     * ?count=start. Without Wi-Fi an alert is shown instead.
     */
    private void sendRequest(String start) {
        try {
            if (Utility.isWifiConnected(this)) {
                Utility.showProgress(this);
                CURRENT_RESPONSE = "URL_GET_RULE";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("count", start);
                    new JsonTaskFirewall(this, jsonObject).execute(Constants.URL_GET_RULE);

                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?count=" + start).execute(Constants.URL_GET_RULE);
                }
            } else {
                Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed),
                        getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * data is a list of quoted tokens without brackets. In HTTP mode it goes into "data" as
     * one plain string. In HTTPS mode it is wrapped in brackets, so "clearAll" becomes
     * data=["clearAll"].
     */
    private void sendClearRequest(String data) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                // The same tag covers both clear-all and deletion of selected rules, since both go
                // through this method.
                CURRENT_RESPONSE = "CLEAR_THREATS";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {

                    new JsonTaskFirewall(this, new JSONObject().put("listname", "policies").put("data", data)).execute(Constants.URL_CLEAR_LIST);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?listname=policies&data=[" + data + "]").execute(Constants.URL_CLEAR_LIST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed),
                    getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * Toggles one row, then switches mode by the count: zero restores the toolbar, and any other
     * count shows the action bar, the delete button and text such as "3 Selected".
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.selectedItemCount();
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
     * Builds the "data" value for sendClearRequest as quoted ids joined by commas. For example,
     * ids 4 and 9 out of 10 rows give "4","9" with the quotes included. When the selection size
     * equals the adapter's row count and the last page has been loaded, the single token "all" is
     * sent instead.
     */
    private String getClearData(List<String> selectedIds) {
        String data;
        // "all" is sent only when paging has stopped; with 20 rows loaded and all selected while
        // isFetchData is still true, the 20 ids are sent one by one.
        if (selectedIds.size() == adapter.getItemCount() && !isFetchData) {
            data = "\"all\"";
        } else {
            // An empty list would join to "" and give the single token "", but the delete button
            // is shown only while at least one row is selected.
            data = "\"" + TextUtils.join("\",\"", selectedIds) + "\"";
        }
        return data;
    }

    /**
     * Uses the same mode switch as toggleSelection; a count of zero can only come from an adapter
     * with no rows.
     */
    private void selectAll() {
        adapter.selectAll();
        int count = adapter.selectedItemCount();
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
    public void onJSONResponseListener(Object result) {
        String resultStr = (String) result;
        // A null result is treated as a failed connection in the else branch below.
        if (resultStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                switch (CURRENT_RESPONSE) {
                    case "URL_ADD_RULE":
                        // getString coerces a JSON boolean, so both true and "true" pass this
                        // check.
                        if (jsonObject.getString("status").equals("true")) {
                            RuleModel rulesModel = new RuleModel();
                            rulesModel.setDestination(jsonObject.getString("destination"));
                            rulesModel.setDevice_name(jsonObject.getString("device_name"));
                            rulesModel.setIp(jsonObject.getString("ip"));
                            rulesModel.setRuleId(jsonObject.getInt("rule_id"));
                            rulesModel.setRule_message(jsonObject.getString("rule_message"));
                            rulesModel.setType(jsonObject.getString("type"));
                            // Puts the new rule at the top, then rebuilds the adapter, which also
                            // hides the progress and resets the selection bars.
                            rulesList.add(0, rulesModel);
                            dialog.dismiss();
                            iniRecycler();
                        } else {
                            // On failure the server's "response" text is shown and the dialog
                            // stays open so the input can be changed.
                            Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                            if (SR_Rules.isRefreshing())
                                SR_Rules.setRefreshing(false);
                            Utility.hideProgress();
                        }
                        break;
                    case "URL_GET_RULE":
                        // A full refresh clears the list before parsing, so a failed status leaves
                        // it empty and iniRecycler then shows the no-items view.
                        if (!isOnScroll)
                            rulesList.clear();
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("response");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                RuleModel rulesModel = new RuleModel();
                                rulesModel.setDestination(obj.getString("destination"));
                                rulesModel.setDevice_name(obj.getString("device_name"));
                                rulesModel.setIp(obj.getString("ip"));
                                rulesModel.setRuleId(obj.getInt("rule_id"));
                                rulesModel.setRule_message(obj.getString("rule_message"));
                                rulesModel.setType(obj.getString("type"));
                                rulesList.add(rulesModel);
                            }
                            // Page size is 20: a full page means more rows may exist, so 20 rows
                            // give true and 7 rows give false, which stops onLoadMore.
                            isFetchData = jsonArray.length() == 20;
                        } else {
                            // A failed status also stops paging; the toast is shown only for a
                            // full refresh, not for a page load.
                            isFetchData = false;
                            if (!isOnScroll)
                                Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                        }
                        // A full refresh rebuilds the adapter; a page load keeps the current
                        // adapter and only clears the indicators and notifies it.
                        if (!isOnScroll)
                            iniRecycler();
                        else {
                            if (SR_Rules.isRefreshing())
                                SR_Rules.setRefreshing(false);
                            if (PB_SecurityPolicies != null) {
                                PB_SecurityPolicies.setVisibility(View.GONE);
                            }
                            Utility.hideProgress();
                            scrollListener.resetState();
                            adapter.notifyDataSetChanged();
                        }
                        break;

                    case "URL_DELETE_RULE":
                        if (jsonObject.getString("status").equals("true")) {
                            // Removes the row at adapterPosition; when that empties the list,
                            // iniRecycler switches to the no-items view, otherwise the adapter is
                            // notified.
                            rulesList.remove(adapterPosition);
                            Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                            if (rulesList.size() == 0) {
                                iniRecycler();
                            } else {
                                Utility.hideProgress();
                                adapter.notifyItemRemoved(adapterPosition);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                            if (SR_Rules.isRefreshing())
                                SR_Rules.setRefreshing(false);
                            Utility.hideProgress();
                        }
                        break;

                    case "CLEAR_THREATS":
                        Utility.hideProgress();
                        // This reply must carry status "True" with a capital T, and "true" takes
                        // the failure branch. On success the list is fetched again from offset 0,
                        // and iniRecycler then drops the selection.
                        if (jsonObject.getString("status").equals("True")) {
                            Utility.alertMessage(SecurityPoliciesActivity.this, "Alert", jsonObject.getString("response"));
                            isOnScroll = false;
                            sendRequest("0");
                        } else {
                            Utility.alertMessage(SecurityPoliciesActivity.this, "Alert", "Unable to remove policies.");
                        }

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (SR_Rules.isRefreshing())
                    SR_Rules.setRefreshing(false);
                if (PB_SecurityPolicies != null) {
                    PB_SecurityPolicies.setVisibility(View.GONE);
                }
                Utility.hideProgress();
                actionBar.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                FB_delete.setVisibility(View.GONE);
                if (CURRENT_RESPONSE.equals("URL_GET_RULE")) {
                    SR_Rules.setVisibility(View.GONE);
                    CV_no_item_found.setVisibility(View.VISIBLE);
                } else {
                    Utility.alertMessage(SecurityPoliciesActivity.this,
                            getResources().getString(R.string.connection_failed),
                            getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
                }
            }
        } else {
            if (SR_Rules.isRefreshing())
                SR_Rules.setRefreshing(false);
            if (PB_SecurityPolicies != null) {
                PB_SecurityPolicies.setVisibility(View.GONE);
            }
            Utility.hideProgress();
            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
            if (CURRENT_RESPONSE.equals("URL_GET_RULE")) {
                SR_Rules.setVisibility(View.GONE);
                CV_no_item_found.setVisibility(View.VISIBLE);
            } else {
                Utility.alertMessage(SecurityPoliciesActivity.this,
                        getResources().getString(R.string.connection_failed),
                        getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
            }
        }
    }

    /**
     * Clears every loading indicator, then either builds a new adapter, which drops any earlier
     * selection, or shows the empty view when rulesList has no rows.
     */
    private void iniRecycler() {
        if (SR_Rules.isRefreshing())
            SR_Rules.setRefreshing(false);
        if (PB_SecurityPolicies != null) {
            PB_SecurityPolicies.setVisibility(View.GONE);
        }
        Utility.hideProgress();
        if (rulesList.size() > 0) {
            adapter = new RulesAdapter(this, rulesList);
            adapter.setItemClick(new RulesAdapter.OnItemClick() {
                @Override
                public void onItemClick(View itemView, RuleModel ruleModel, int itemIndex) {
                    // A tap toggles a row only while selection mode is already active; a long
                    // press is what starts it.
                    if (adapter.selectedItemCount() > 0) {
                        toggleSelection(itemIndex);
                    }
                    // The label reads "All Selected" only while every row held by the adapter is
                    // selected.
                    if (adapter.selectedItemCount() == adapter.getItemCount()) {
                        selectAll.setText("All Selected");
                    } else {
                        selectAll.setText("Select All");
                    }
                }

                @Override
                public void onLongPress(View itemView, RuleModel ruleModel, int itemIndex) {
                    toggleSelection(itemIndex);
                }
            });
            adapter.notifyDataSetChanged();

            RV_Rules.setAdapter(adapter);
            SR_Rules.setVisibility(View.VISIBLE);
            CV_no_item_found.setVisibility(View.GONE);
            // Paging starts only once there are rows, and the listener state is reset for the new
            // adapter.
            RV_Rules.addOnScrollListener(scrollListener);
            scrollListener.resetState();

            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
        } else {
            // No rows: the empty view replaces the list and selection mode is cleared.
            SR_Rules.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            actionBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
            FB_delete.setVisibility(View.GONE);
        }
    }
}
