/*
 * Fetches service entries, each a name and a status, from the endpoint in Constants.URL_SERVICES
 * and lists them in a RecyclerView, or shows a no-item scroll view when none are usable. A fetch
 * starts when setup ends, on a swipe-to-refresh gesture and from the layout's onRefresh click, and
 * all three go through onRequest, which sends only when Wi-Fi is reported connected.
 * onJSONResponseListener turns each JSON entry into a ServiceModel in serviceList, which
 * ServiceAdapter binds to two text views per row. iniRecycler then clears the loading indicators
 * and chooses the visible view. A layout back button finishes at once, while the system back press
 * first scrolls to the top.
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

public class ServicesActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    private RecyclerView RV_Services;
    private SwipeRefreshLayout SR_Services;
    private ScrollView CV_no_item_found;
    private ProgressDialog pDialog;
    /**
     * Filled only by the response handler and read by ServiceAdapter by position; iniViews creates
     * it before the first request can reply.
     */
    private List<ServiceModel> serviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        iniViews();
        // The first request already ran inside iniViews; swipes reuse onRequest.
        SR_Services.setOnRefreshListener(this::onRequest);
    }

    /**
     * Click handler for the layout; unlike onBackPressed it never scrolls first.
     */
    public void onBack(View view) {
        this.finish();
    }

    /**
     * Takes a View only so the layout can bind it; the view is ignored.
     */
    public void onRefresh(View view) {
        onRequest();
    }

    private void onRequest() {
        // Without Wi-Fi an alert replaces the request, so the dialog and spinner are not started.
        if (Utility.isWifiConnected(this)) {
            Utility.progressDialog(this, pDialog);
            Utility.checkDialogStatus(this, pDialog);
            // An empty JSONObject is the request body; this activity receives the reply as the
            // listener.
            new JsonTaskFirewall(this, new JSONObject()).execute(Constants.URL_SERVICES);
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    private void iniViews() {
        pDialog = new ProgressDialog(this);
        RV_Services = findViewById(R.id.RV_Services);
        SR_Services = findViewById(R.id.SR_Services);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);
        serviceList = new ArrayList<>();

        RV_Services.setLayoutManager(new LinearLayoutManager(this));
        RV_Services.setHasFixedSize(true);
        RV_Services.setNestedScrollingEnabled(false);
        RV_Services.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Runs after every view is found, since the reply handler touches all of them.
        onRequest();
    }


    @Override
    public void onBackPressed() {
        // With no rows the position is -1, which is not 0, so the no-item visibility check is what
        // stops a scroll on an empty screen and lets back finish.
        if (((LinearLayoutManager) RV_Services.getLayoutManager()).findFirstCompletelyVisibleItemPosition() != 0 && !(CV_no_item_found.getVisibility() == View.VISIBLE)) {
            RV_Services.smoothScrollToPosition(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called only after a reply parsed; both loading indicators are cleared first, whatever the
     * outcome.
     */
    private void iniRecycler() {
        if (SR_Services.isRefreshing()) {
            SR_Services.setRefreshing(false);
        }
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // Zero entries, including after a failure status, hide the swipe container and list and
        // show the no-item view.
        if (serviceList.size() > 0) {
            ServiceAdapter adapter = new ServiceAdapter();
            adapter.notifyDataSetChanged();
            RV_Services.setAdapter(adapter);
            SR_Services.setVisibility(View.VISIBLE);
            CV_no_item_found.setVisibility(View.GONE);
            RV_Services.setVisibility(View.VISIBLE);
        } else {
            SR_Services.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_Services.setVisibility(View.GONE);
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
                // Cleared before the status check, so a failure reply leaves no rows from the
                // previous fetch.
                serviceList.clear();
                // Example: {"status":"true","response":[{"name":"web","status":"active"}]} gives
                // one ServiceModel ("web","active") and one row; any other status shows the
                // "response" text in a toast, then the empty view.
                if (jsonObject.getString("status").equals("true")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ServiceModel model = new ServiceModel();
                        model.setServiceName(object.getString("name"));
                        // This per-entry "status" is a different key from the top-level one tested
                        // above; its text is stored and shown as received.
                        model.setServiceStatus(object.getString("status"));
                        serviceList.add(model);
                    }
                } else {
                    Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                }
                iniRecycler();
            } catch (Exception e) {
                e.printStackTrace();
                if (SR_Services.isRefreshing()) {
                    SR_Services.setRefreshing(false);
                }
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                SR_Services.setVisibility(View.GONE);
                CV_no_item_found.setVisibility(View.VISIBLE);
                RV_Services.setVisibility(View.GONE);
            }
        } else {
            // A null reply is handled like a parse failure: indicators cleared and the no-item
            // view shown.
            if (SR_Services.isRefreshing()) {
                SR_Services.setRefreshing(false);
            }
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            SR_Services.setVisibility(View.GONE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_Services.setVisibility(View.GONE);
        }
    }

    /**
     * Model for showing service name and status
     **/
    static class ServiceModel {
        /**
         * Both fields stay null until the response handler sets them from the entry's "name" and
         * "status".
         */
        private String serviceName;
        private String serviceStatus;

        String getServiceName() {
            return serviceName;
        }

        void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        String getServiceStatus() {
            return serviceStatus;
        }

        void setServiceStatus(String serviceStatus) {
            this.serviceStatus = serviceStatus;
        }
    }

    /**
     * Adapter for showing service name and status
     **/
    class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.Holder> {

        @Override
        public ServiceAdapter.Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_service, viewGroup, false));
        }


        @Override
        public void onBindViewHolder(ServiceAdapter.Holder holder, int position) {
            // Binds the model at this position to the row's name and status views.
            ServiceModel serviceModel = serviceList.get(position);
            holder.serviceName.setText(serviceModel.getServiceName());
            holder.serviceStatus.setText(serviceModel.getServiceStatus());
        }

        @Override
        public int getItemCount() {
            // Read live from serviceList, so it matches whatever the last response stored.
            return serviceList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private TextView serviceName;
            private TextView serviceStatus;

            /**
             * The two view ids are looked up once per holder and reused each time the row is
             * rebound.
             */
            Holder(View itemView) {
                super(itemView);
                serviceName = itemView.findViewById(R.id.TV_ServiceName);
                serviceStatus = itemView.findViewById(R.id.TV_ServiceStatus);
            }
        }
    }
}
