/*
 * Fetches and lists the sites one device visited in one behaviour category, with a visit count per
 * site. onCreate reads the "mac" and "name" extras, attaches the inner LogAdapter and calls
 * sendRequest; pull-to-refresh and the refresh button call it again. JsonTaskFirewall hands the
 * reply to onJSONResponseListener, which empties and refills the shared list and then shows or
 * hides the empty-state text. The adapter reads that list directly, so every change to it is
 * followed by notifyDataSetChanged.
 */
package com.ralsator.thingzfirewall.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.ChildBehaviorLogModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the sites one device ("mac" extra) visited in one behaviour category ("name" extra),
 * each with its visit count.
 */
public class ChildBehaviorLogActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {
    private SwipeRefreshLayout SR_ChildBehaviorLog;
    private RecyclerView RV_ChildBehaviorLog;
    private TextView TV_NoLog;
    /**
     * Shared with LogAdapter, which reads it on every bind. It is cleared and refilled in place on
     * each reply and never replaced, so the adapter always sees the current rows.
     */
    private List<ChildBehaviorLogModel> list = new ArrayList<>();
    private String mac, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_behavior_log);
        mac = getIntent().getStringExtra("mac");
        name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.TV_title)).setText(name);
        SR_ChildBehaviorLog = findViewById(R.id.SR_ChildBehaviorLog);
        RV_ChildBehaviorLog = findViewById(R.id.RV_ChildBehaviorLog);
        TV_NoLog = findViewById(R.id.TV_NoLog);
        RV_ChildBehaviorLog.setLayoutManager(new LinearLayoutManager(this));
        RV_ChildBehaviorLog.setAdapter(new LogAdapter());
        // Pull-to-refresh reuses sendRequest; its spinner is stopped only in
        // onJSONResponseListener.
        SR_ChildBehaviorLog.setOnRefreshListener(this::sendRequest);
        sendRequest();
    }

    private void sendRequest() {
        // Without Wi-Fi nothing is sent and the list keeps whatever rows it last showed.
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            // Only name goes through Uri.encode, so a name such as "Social Media" is sent as
            // "Social%20Media"; the query is appended to Constants.URL_CHILD_BEHAVIOUR.
            new JsonTaskFirewall(this, "?mac=" + mac + "&name=" + Uri.encode(name)).execute(Constants.URL_CHILD_BEHAVIOUR);
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Takes a View because it serves as a click handler for a view; it behaves like a
     * pull-to-refresh.
     */
    public void onRefresh(View view) {
        sendRequest();
    }

    @Override
    public void onJSONResponseListener(Object result) {
        // Both progress indicators stop first, so they end whether parsing succeeds or fails.
        Utility.hideProgress();
        SR_ChildBehaviorLog.setRefreshing(false);
        // Clearing before parsing means a "false" status or a parse failure shows an empty list
        // instead of the previous rows.
        list.clear();
        // This is the default empty text; the catch block replaces it with the connection-failed
        // text.
        TV_NoLog.setText(R.string.no_child_behavior_log);
        try {
            JSONObject jsonObject = new JSONObject((String) result);
            // status is compared as the string "true". Any other value takes the else branch,
            // which toasts the "response" string and leaves the list empty.
            if (jsonObject.getString("status").equals("true")) {
                JSONArray jsonArray = jsonObject.getJSONArray("response");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    list.add(new ChildBehaviorLogModel(object.getString("url"), object.getInt("count")));
                }
            } else {
                Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            list.clear();
            TV_NoLog.setText(R.string.connection_failed);
        }
        RV_ChildBehaviorLog.getAdapter().notifyDataSetChanged();
        // The empty view shows exactly when no row was parsed. For example, status "true" with an
        // empty "response" array shows the no-log text.
        TV_NoLog.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * One row per site: its URL and count.
     */
    class LogAdapter extends RecyclerView.Adapter<LogAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_child_behavior_log, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Count is turned into a String first, because setText(int) would treat the number as
            // a resource id.
            holder.TV_Url.setText(list.get(position).getUrl());
            holder.TV_Count.setText(String.valueOf(list.get(position).getCount()));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private TextView TV_Url, TV_Count;

            Holder(View itemView) {
                super(itemView);
                TV_Url = itemView.findViewById(R.id.TV_Url);
                TV_Count = itemView.findViewById(R.id.TV_Count);
            }
        }
    }
}
