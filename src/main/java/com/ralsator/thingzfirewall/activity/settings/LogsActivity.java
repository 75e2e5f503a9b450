/*
 * Fetches log lines from the endpoint in Constants.URL_LOGS and shows them in a RecyclerView, or a
 * no-item scroll view when nothing usable arrives. A fetch starts at the end of view setup, on a
 * swipe-to-refresh gesture and from the layout's onRefresh click, and all three go through
 * onRequest, which sends only when Wi-Fi is reported connected. onJSONResponseListener parses the
 * reply into logsList, which LogAdapter reads. iniRecycler then stops both loading indicators and
 * picks the visible view.
 */
package com.ralsator.thingzfirewall.activity.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogsActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    private RecyclerView RV_Logs;
    private SwipeRefreshLayout SR_Logs;
    private ScrollView CV_no_item_found;
    private ProgressDialog pDialog;
    /**
     * Shared between the response handler, which refills it, and LogAdapter, which reads it by
     * position; iniViews creates it before the first request.
     */
    private List<String> logsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        iniViews();
        // Attached after iniViews, which has already fired the first fetch; later swipes reuse the
        // same onRequest path.
        SR_Logs.setOnRefreshListener(this::onRequest);
    }

    @Override
    public void onBackPressed() {
        // Off the top, the first back press only scrolls up. With no rows the layout manager
        // reports -1, which is not 0, so the no-item visibility check is what lets back finish on
        // an empty screen.
        if (((LinearLayoutManager) RV_Logs.getLayoutManager()).findFirstCompletelyVisibleItemPosition() != 0 && !(CV_no_item_found.getVisibility() == View.VISIBLE)) {
            RV_Logs.smoothScrollToPosition(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Takes a View so the layout can bind it as a click handler; the view is ignored.
     */
    public void onRefresh(View view) {
        onRequest();
    }

    private void onRequest() {
        // Without Wi-Fi nothing is sent and an alert is shown instead, so the loading indicators
        // are not started here.
        if (Utility.isWifiConnected(this)) {
            Utility.progressDialog(this, pDialog);
            Utility.checkDialogStatus(this, pDialog);
            // An empty JSONObject goes as the request body, and this activity is passed as the
            // listener for the reply.
            new JsonTaskFirewall(this, new JSONObject()).execute(Constants.URL_LOGS);
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    private void iniViews() {
        pDialog = new ProgressDialog(this);
        RV_Logs = findViewById(R.id.RV_Logs);
        SR_Logs = findViewById(R.id.SR_Logs);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);
        logsList = new ArrayList<>();

        RV_Logs.setLayoutManager(new LinearLayoutManager(this));
        RV_Logs.setHasFixedSize(true);
        RV_Logs.setNestedScrollingEnabled(false);
        RV_Logs.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The first fetch runs last, once every view it touches has been found.
        onRequest();
    }

    private void iniRecycler() {
        if (SR_Logs.isRefreshing()) {
            SR_Logs.setRefreshing(false);
        }
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // A non-empty list shows the swipe container and the rows; an empty one, including after a
        // status other than "true", shows only the no-item view.
        if (logsList.size() > 0) {
            LogAdapter adapter = new LogAdapter();
            adapter.notifyDataSetChanged();
            RV_Logs.setAdapter(adapter);
            SR_Logs.setVisibility(View.VISIBLE);
            CV_no_item_found.setVisibility(View.GONE);
            RV_Logs.setVisibility(View.VISIBLE);
        } else {
            SR_Logs.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_Logs.setVisibility(View.GONE);
        }
    }


    /**
     * Handling the success and failure response
     **/
    @Override
    public void onJSONResponseListener(Object json) {
        // The cast expects the reply as a String or null.
        String response = ((String) json);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Cleared before the status check, so a failure reply also leaves no stale rows
                // from the previous fetch.
                logsList.clear();
                // Example: {"status":"true","response":[{"log":"a"},{"log":"b"}]} gives logsList
                // ["a","b"] and two rows; any other status puts the server's "response" text in a
                // toast, then the empty view appears.
                if (jsonObject.getString("status").equals("true")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        logsList.add(object.getString("log"));
                    }
                } else {
                    Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                }
                iniRecycler();
            } catch (Exception e) {
                e.printStackTrace();
                if (SR_Logs.isRefreshing()) {
                    SR_Logs.setRefreshing(false);
                }
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                SR_Logs.setVisibility(View.GONE);
                CV_no_item_found.setVisibility(View.VISIBLE);
                RV_Logs.setVisibility(View.GONE);
            }
        } else {
            // A null reply gets the same empty-state handling as a parse failure.
            if (SR_Logs.isRefreshing()) {
                SR_Logs.setRefreshing(false);
            }
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            SR_Logs.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_Logs.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter for showing log services list
     **/
    class LogAdapter extends RecyclerView.Adapter<LogAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_logservies, viewGroup, false));
        }


        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Each row shows one string from logsList at its adapter position.
            holder.TV_LogName.setText(logsList.get(position));
        }

        @Override
        public int getItemCount() {
            // Read live from logsList, so the count follows whatever the last response stored.
            return logsList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private TextView TV_LogName;

            Holder(View itemView) {
                super(itemView);
                TV_LogName = itemView.findViewById(R.id.TV_LogService);
            }
        }
    }
}
