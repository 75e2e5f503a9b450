/*
 * Shows the open external ports and the external IP that are stored in OpenPortsActivity's static
 * fields, and reloads them from the server on request. When the fragment is created, it first
 * shows whatever those static fields already hold. Both refresh icons and the swipe gesture call
 * sendRequest, which, on Wi‑Fi, shows a progress indicator and runs JsonTaskFirewall against the
 * external-ports URL with this fragment as the listener. onJSONResponseListener rebuilds the
 * static list and IP from the reply and then calls iniRecyclerView, which stops both spinners and
 * picks one of three visibility states. A null reply or a parse error shows the no-item view
 * instead.
 */
package com.ralsator.thingzfirewall.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.OpenPortsActivity;
import com.ralsator.thingzfirewall.adapters.OpenPortAdapter;
import com.ralsator.thingzfirewall.model.InternalPortsDetailsModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalPortFragment extends Fragment  implements JsonTaskFirewall.JSONResponseListener {

    private View view;
    private ScrollView CV_no_item_found;
    private ImageView IV_Refresh, IV_RefreshExternalPorts;
    private LinearLayout LL_NoExternalPort;
    private TextView TV_IP;
    private NestedScrollView LL_OpenPort;

    private SwipeRefreshLayout SR_Ports;
    private RecyclerView RV_Open_Port;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_external_port, container, false);
        iniViews();

        // All three triggers send the same request.
        IV_Refresh.setOnClickListener(view -> {
            sendRequest();
        });
        IV_RefreshExternalPorts.setOnClickListener(view -> {
            sendRequest();
        });

        SR_Ports.setOnRefreshListener(() -> {
            sendRequest();
        });
        return view;
    }

    private void iniViews() {
        IV_Refresh = view.findViewById(R.id.IV_Refresh);
        LL_NoExternalPort = view.findViewById(R.id.LL_NoExternalPort);
        IV_RefreshExternalPorts = view.findViewById(R.id.IV_RefreshExternalPorts);
        TV_IP = view.findViewById(R.id.TV_dest_ip);
        CV_no_item_found = view.findViewById(R.id.CV_no_item_found);
        SR_Ports = view.findViewById(R.id.SR_Ports);
        LL_OpenPort = view.findViewById(R.id.LL_OpenPort);
        RV_Open_Port = view.findViewById(R.id.RV_Open_Port);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        RV_Open_Port.setLayoutManager(layoutManager);
        RV_Open_Port.setHasFixedSize(true);
        RV_Open_Port.setNestedScrollingEnabled(false);


        // Shows the IP from the most recent successful reply, which may have come through an
        // earlier fragment because the field is static.
        TV_IP.setText(OpenPortsActivity.externalIP);
        iniRecyclerView();
    }

    private void sendRequest() {
        try {

            // Only the Wi‑Fi connection is checked. Without it, a connection-failed alert is shown
            // and nothing is sent.
            if (Utility.isWifiConnected(getContext())) {
                Context context = getContext();
                // If the fragment is detached, this throws before the progress indicator appears,
                // and the catch below only prints the stack trace.
                Objects.requireNonNull(context);
                Utility.showProgress(context);
                // The request carries an empty JSON body, and its reply arrives in
                // onJSONResponseListener.
                JsonTaskFirewall jsonTaskFirewall = new JsonTaskFirewall(this, new JSONObject());
                jsonTaskFirewall.execute(Constants.URL_External_PORTS);
            } else {
                Utility.alertNoInternet(getContext(), getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJSONResponseListener(Object result) {
        String json = (String) result;
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The expected reply has a status of "true", an "ip" string and a "response" array
                // of objects with port_num and port_message. Any other status shows "response" as
                // a toast and leaves the list and IP as they were.
                if (jsonObject.getString("status").equals("true")) {
                    // The list is cleared before parsing. If a later key is missing, the list
                    // stays empty or partly filled, and the catch shows the no-item view.
                    OpenPortsActivity.externalList.clear();
                    OpenPortsActivity.externalIP = jsonObject.getString("ip");
                    TV_IP.setText(OpenPortsActivity.externalIP);
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Each external port is stored in an InternalPortsDetailsModel, with
                        // port_num as the name and port_message as the message.
                        InternalPortsDetailsModel model = new InternalPortsDetailsModel();
                        model.setPortName(object.getString("port_num"));
                        model.setPortMessage(object.getString("port_message"));
                        OpenPortsActivity.externalList.add(model);
                    }
                } else {
                    Toast.makeText(getContext(), jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                }
                // This runs for both status outcomes, so the spinners stop and the views match the
                // current list.
                iniRecyclerView();
            } catch (Exception e) {
                // On a parse failure, only the no-item view stays visible, and both the swipe
                // spinner and the progress indicator are stopped.
                if (SR_Ports.isRefreshing()) {
                    SR_Ports.setRefreshing(false);
                }
                Utility.hideProgress();
                CV_no_item_found.setVisibility(View.VISIBLE);
                LL_OpenPort.setVisibility(View.GONE);
                SR_Ports.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            Utility.hideProgress();
            if (SR_Ports.isRefreshing()) {
                SR_Ports.setRefreshing(false);
            }
            CV_no_item_found.setVisibility(View.VISIBLE);
            LL_OpenPort.setVisibility(View.GONE);
            SR_Ports.setVisibility(View.GONE);
        }
    }

    private void iniRecyclerView() {

        if (SR_Ports.isRefreshing()) {
            SR_Ports.setRefreshing(false);
        }
        Utility.hideProgress();
        // With ports, the list is shown and the swipe layout is hidden. With no ports but a known
        // IP, the open-port panel shows the no-external-port message and the swipe layout. With
        // neither, only the no-item view is shown.
        if (OpenPortsActivity.externalList.size() > 0) {
            OpenPortAdapter adapter = new OpenPortAdapter(getContext(), OpenPortsActivity.externalList);
            adapter.notifyDataSetChanged();
            RV_Open_Port.setAdapter(adapter);
            CV_no_item_found.setVisibility(View.GONE);
            LL_OpenPort.setVisibility(View.VISIBLE);
            LL_NoExternalPort.setVisibility(View.GONE);
            RV_Open_Port.setVisibility(View.VISIBLE);
            SR_Ports.setVisibility(View.GONE);
        } else if (!OpenPortsActivity.externalIP.isEmpty()) {
            CV_no_item_found.setVisibility(View.GONE);
            LL_OpenPort.setVisibility(View.VISIBLE);
            LL_NoExternalPort.setVisibility(View.VISIBLE);
            RV_Open_Port.setVisibility(View.GONE);
            SR_Ports.setVisibility(View.VISIBLE);
        } else {
            CV_no_item_found.setVisibility(View.VISIBLE);
            LL_OpenPort.setVisibility(View.GONE);
            LL_NoExternalPort.setVisibility(View.GONE);
            RV_Open_Port.setVisibility(View.GONE);
            SR_Ports.setVisibility(View.GONE);
        }
    }

}
