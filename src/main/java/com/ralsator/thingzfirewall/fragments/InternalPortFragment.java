/*
 * Shows a paged list of devices and their open internal ports, held in the shared static
 * OpenPortsActivity.internalList. A refresh, by icon tap or swipe, sends count "0" with isOnScroll
 * false, so the reply replaces the list and rebuilds the adapter. Reaching the end of the list
 * sends the current item count as an offset with isOnScroll true, so the reply is appended and the
 * existing adapter is only notified. Replies arrive through onJSONResponseListener, which parses
 * each device and its ports and then updates the list, the progress indicators and the empty view.
 */
package com.ralsator.thingzfirewall.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.OpenPortsActivity;
import com.ralsator.thingzfirewall.adapters.InternalPortsAdapter;
import com.ralsator.thingzfirewall.model.InternalPortsDetailsModel;
import com.ralsator.thingzfirewall.model.InternalPortsModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.EndlessRecyclerViewScrollListener;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalPortFragment extends Fragment implements JsonTaskFirewall.JSONResponseListener {

    private View view;
    /**
     * isFetchData stays true only while the last page came back full, and it gates further
     * load-more requests. isOnScroll marks the pending request as an append rather than a
     * replacement, which decides whether the reply clears the list.
     */
    private boolean isFetchData = true,isOnScroll;
    private ScrollView CV_no_item_found;
    private RecyclerView RV_Internal_Port;
    private SwipeRefreshLayout SR_Internal_Ports;
    private ProgressBar PB_InternalPorts;
    private ImageView IV_Refresh;
    private InternalPortsAdapter adapter;
    private EndlessRecyclerViewScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_internal_port, container, false);
        iniViews();

        // Both refresh paths reset isOnScroll before requesting offset 0, so the reply clears the
        // shared list instead of appending to it.
        IV_Refresh.setOnClickListener(v -> {
            isOnScroll = false;
            sendRequest("0");
        });

        SR_Internal_Ports.setOnRefreshListener(()-> {
            isOnScroll = false;
            sendRequest("0");
        });

        return view;
    }

    private void iniViews() {
        PB_InternalPorts = view.findViewById(R.id.PB_InternalPorts);
        IV_Refresh = view.findViewById(R.id.IV_Refresh);
        CV_no_item_found = view.findViewById(R.id.CV_no_item_found);
        SR_Internal_Ports = view.findViewById(R.id.SR_Internal_Ports);
        RV_Internal_Port = view.findViewById(R.id.RV_Internal_Port);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RV_Internal_Port.setLayoutManager(layoutManager);
        RV_Internal_Port.setHasFixedSize(true);
        RV_Internal_Port.setNestedScrollingEnabled(false);
        RV_Internal_Port.addItemDecoration(new DividerItemDecoration(Objects.requireNonNull(getContext()), DividerItemDecoration.VERTICAL));

        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Load-more fires only when the previous page was full and the list holds at least
                // one page of 20. totalItemsCount is sent as the offset: after 40 items, for
                // example, the request carries count "40".
                if (isFetchData && OpenPortsActivity.internalList.size() >= 20) {
                    isOnScroll = true;
                    sendRequest(String.valueOf(totalItemsCount));
                }
            }
        };

        // A list preloaded with exactly one full page starts in append mode; the refresh handlers
        // set the flag back to false before their own request.
        if (OpenPortsActivity.internalList.size() == 20) isOnScroll = true;

        // Shows whatever the activity already loaded; no request is sent when the view is created.
        iniRecyclerView();

    }

    private void sendRequest(String count){
        try {

            // Only Wi-Fi counts as connected here; otherwise a no-internet alert is shown and
            // nothing is sent.
            if (Utility.isWifiConnected(getContext())) {
                Utility.showProgress(Objects.requireNonNull(getContext()));
                // The stored network mode decides how the offset travels: as a JSON body field
                // "count" for HTTP, or as a "?count=" query suffix for HTTPS.
                if (NetworkModeSingleton.getInstance().getNetworkMode(view.getContext(), Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject().put("count", count)).execute(Constants.URL_INTERNAL_PORTS);
                }
                else if (NetworkModeSingleton.getInstance().getNetworkMode(view.getContext(), Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this,"?count="+count).execute(Constants.URL_INTERNAL_PORTS);
                }

            } else {
                Utility.alertNoInternet(getContext(),getResources().getString(R.string.connection_failed),
                        getResources().getString(R.string.no_internet_connection));
            }

        } catch (Exception e) {
            // Failures here are only logged; the user sees no error.
            e.printStackTrace();
        }
    }

    @Override
    public void onJSONResponseListener(Object json) {
        // A null result falls through to the empty view at the end of this method.
        String response = (String) json;
        if (response != null) {
            try {

                JSONObject jsonObj = new JSONObject(response);

                // status is compared as the string "true"; any other value counts as a failure
                // whose "response" field holds a message.
                if (jsonObj.getString("status").equals("true")) {

                    if (!isOnScroll)  OpenPortsActivity.internalList.clear();

                    JSONArray jsonArrayResponse = jsonObj.getJSONArray("response");

                    // Each element is one device with a name, IP and time, plus a nested "port"
                    // array. A missing key throws and sends the whole reply to the catch block,
                    // but devices added before that point stay in the list.
                    for (int i = 0; i < jsonArrayResponse.length(); i++) {
                        JSONObject json1 = jsonArrayResponse.getJSONObject(i);
                        InternalPortsModel internalPortsModel = new InternalPortsModel();
                        internalPortsModel.setDeviceName(json1.getString("device_name"));
                        internalPortsModel.setDeviceIP(json1.getString("device_ip"));
                        internalPortsModel.setDate(json1.getString("time"));

                        JSONArray jsonArrayPorts = json1.getJSONArray("port");

                        List<InternalPortsDetailsModel> internalPortsDetailModelsList = new ArrayList<>();

                        for (int j = 0; j < jsonArrayPorts.length(); j++) {
                            JSONObject json2 = jsonArrayPorts.getJSONObject(j);

                            InternalPortsDetailsModel internalPortsDetailsModel = new InternalPortsDetailsModel();
                            internalPortsDetailsModel.setPortName(json2.getString("portnum"));
                            internalPortsDetailsModel.setPortMessage(json2.getString("message"));

                            internalPortsDetailModelsList.add(internalPortsDetailsModel);
                        }

                        internalPortsModel.setPortsDetails(internalPortsDetailModelsList);
                        OpenPortsActivity.internalList.add(internalPortsModel);

                    }

                    // A short page means the server has no more rows, so scrolling stops
                    // requesting. For example, 20 rows keeps paging on, while 7 rows ends it.
                    isFetchData = jsonArrayResponse.length() == 20;

                } else {
                    // A failed status stops paging; its message is toasted only for refreshes, so
                    // a failed load-more stays silent.
                    isFetchData = false;
                    if (!isOnScroll)
                        Toast.makeText(getContext(), jsonObj.getString("response"), Toast.LENGTH_SHORT).show();
                }

                // A refresh rebuilds the adapter over the new list. An append only resets the
                // scroll listener, so it can fire again, and notifies the existing adapter.
                if (!isOnScroll) iniRecyclerView();
                else {
                    if (SR_Internal_Ports.isRefreshing()) SR_Internal_Ports.setRefreshing(false);
                    if (PB_InternalPorts != null) PB_InternalPorts.setVisibility(View.GONE);
                    Utility.hideProgress();
                    scrollListener.resetState();
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                // A malformed reply hides every progress indicator and shows the empty view,
                // hiding the list even if it already holds items.
                Utility.hideProgress();
                if (SR_Internal_Ports.isRefreshing()) SR_Internal_Ports.setRefreshing(false);
                if (PB_InternalPorts != null) {
                    PB_InternalPorts.setVisibility(View.GONE);
                }
                CV_no_item_found.setVisibility(View.VISIBLE);
                RV_Internal_Port.setVisibility(View.GONE);
                e.printStackTrace();
            }

        } else {
            // A null response gets the same handling as a malformed one.
            Utility.hideProgress();
            if (SR_Internal_Ports.isRefreshing()) SR_Internal_Ports.setRefreshing(false);
            if (PB_InternalPorts != null) {
                PB_InternalPorts.setVisibility(View.GONE);
            }
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_Internal_Port.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all progress indicators, then either binds a fresh adapter over the shared list or
     * shows the empty view when the list is empty. The scroll listener is attached and reset here
     * so its page count restarts from the current list.
     */
    private void iniRecyclerView() {
        Utility.hideProgress();
        if (PB_InternalPorts != null) {
            PB_InternalPorts.setVisibility(View.GONE);
        }
        if (SR_Internal_Ports.isRefreshing()) SR_Internal_Ports.setRefreshing(false);

        if (OpenPortsActivity.internalList.size() > 0) {

            adapter = new InternalPortsAdapter(getContext(), OpenPortsActivity.internalList);
            adapter.notifyDataSetChanged();
            CV_no_item_found.setVisibility(View.GONE);
            RV_Internal_Port.setVisibility(View.VISIBLE);
            RV_Internal_Port.setAdapter(adapter);
            RV_Internal_Port.addOnScrollListener(scrollListener);
            scrollListener.resetState();

        } else {
            CV_no_item_found.setVisibility(View.VISIBLE);
            RV_Internal_Port.setVisibility(View.GONE);
        }
    }

}
