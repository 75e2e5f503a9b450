/*
 * Fetches the network's physical topology from the firewall and draws it as a three-level tree: an
 * Internet root, one Router node under it, and one child node per reported device. sendRequest
 * posts an empty JSON body, and onJSONResponseListener builds the tree and hands it to the
 * BaseTreeAdapter created in setUp. That adapter binds each node by its position and reads the
 * router address from routerIP. The empty-state view shows whenever the device list from the last
 * successfully parsed reply is empty.
 */
package com.ralsator.thingzfirewall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.Utility;

import de.blox.treeview.BaseTreeAdapter;
import de.blox.treeview.TreeNode;
import de.blox.treeview.TreeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceTopologyActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    private ImageView IV_Back, IV_Refresh;
    private TreeView treeView;
    private ScrollView CV_no_item_found;
    /**
     * Router address from the last successful reply; it is bound into the Router node at position
     * 1.
     */
    private String routerIP;
    private BaseTreeAdapter adapter;
    private TreeNode node2;
    /**
     * Devices from the last successful reply. The list is cleared only when a new reply has status
     * "true", so after an error the empty-state check still reflects the previous result.
     */
    private List<TopologyModel> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_topology);
        iniViews();
        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        IV_Refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest();
            }
        });
    }

    /**
     * Without Wi-Fi no request is sent and a connection alert appears instead.
     */
    private void sendRequest(){
        if (Utility.isWifiConnected(DeviceTopologyActivity.this)) {
            Utility.showProgress(DeviceTopologyActivity.this);
            new JsonTaskFirewall(this, new JSONObject()).execute(Constants.URL_PHYSICAL_TOPOLOGY);
        } else
            Utility.alertNoInternet(DeviceTopologyActivity.this,
                    getResources().getString(R.string.connection_failed),
                    getResources().getString(R.string.no_internet_connection));
    }

    private void setUp() {

        // Binds nodes by position, taking the Internet root as position 0, the Router as 1 and
        // device nodes as every position after that.
        adapter = new BaseTreeAdapter<ViewHolder>(this, R.layout.item_tree_node_graph) {

            @Override
            public ViewHolder onCreateViewHolder(View view) {
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object data, int position) {
                if (position > 1) {
                    // Device nodes carry "host&ip"; the address has no "&"
                    String target = data.toString();
                    // Splitting at the last "&" means "a&b&c" shows host "a&b" and IP "c": the
                    // remaining "&c" loses its first character below.
                    viewHolder.TV_Host.setText(target.substring(0, target.lastIndexOf("&")));
                    target = target.substring(target.lastIndexOf("&"));
                    viewHolder.TV_IP.setText(target.substring(1));

                } else if (position == 1) {
                    viewHolder.TV_Host.setText("Router");
                    viewHolder.TV_IP.setText(routerIP);
                } else if (position == 0) {
                    viewHolder.TV_Host.setText("Internet");
                    // The Internet node has no address, so its IP view is hidden.
                    viewHolder.TV_IP.setVisibility(View.GONE);
                }
            }

        };
        treeView.setAdapter(adapter);
    }

    private void iniViews() {
        treeView = findViewById(R.id.graph);
        IV_Back = findViewById(R.id.IV_Back);
        IV_Refresh = findViewById(R.id.IV_Refresh);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);
        list = new ArrayList<>();
        // The adapter must exist before the reply to sendRequest calls setRootNode on it.
        setUp();
        sendRequest();
    }

    @Override
    public void onJSONResponseListener(Object string) {
        String response = (String) string;
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("true")) {
                    // A new tree is built on each successful reply and replaces the previous root.
                    TreeNode node1 = new TreeNode("Internet");
                    // Stored before setRootNode so that the Router node binds with the new
                    // address.
                    routerIP = jsonObject.getString("router");
                    node2 = new TreeNode("Router");
                    list.clear();
                    JSONArray topologyArray = jsonObject.getJSONArray("response");
                    for (int i = 0; i < topologyArray.length(); i++) {
                        JSONObject topologyObject = topologyArray.getJSONObject(i);
                        TopologyModel model = new TopologyModel();
                        model.setHost(topologyObject.getString("host"));
                        model.setIp(topologyObject.getString("ip"));
                        model.setType(topologyObject.getString("type"));
                        list.add(model);
                        // Joined with "&" here and split at the last "&" in onBindViewHolder.
                        // Both sides must stay in step.
                        node2.addChild(new TreeNode(topologyObject.getString("host") + "&" + topologyObject.getString("ip")));
                    }
                    node1.addChild(node2);
                    adapter.setRootNode(node1);
                    // The Internet and Router nodes are set as the root even when no devices are
                    // listed; only the empty-state view depends on the count.
                    if (list.size() > 0)
                        CV_no_item_found.setVisibility(View.GONE);
                    else
                        CV_no_item_found.setVisibility(View.VISIBLE);
                } else {
                    // On a failed status the message is shown as a toast and the current tree and
                    // list stay as they were.
                    Toast.makeText(this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                }
                Utility.hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
                Utility.hideProgress();
                if (list.size() > 0)
                    CV_no_item_found.setVisibility(View.GONE);
                else
                    CV_no_item_found.setVisibility(View.VISIBLE);
            }
        } else {
            Utility.hideProgress();
            if (list.size() > 0)
                CV_no_item_found.setVisibility(View.GONE);
            else
                CV_no_item_found.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Per-device record of host, IP and type from the reply; this class reads the list only for
     * its size.
     */
    private static class TopologyModel {
        private String host, ip, type;

        TopologyModel() {
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }
    }

    /**
     * Holds the host and IP text views and the node image of one tree item, looked up once from
     * the item_tree_node_graph layout.
     */
    private static class ViewHolder {
        private TextView TV_Host, TV_IP;
        private ImageView IV_Node;

        ViewHolder(View v) {
            TV_Host = v.findViewById(R.id.TV_attack_title);
            TV_IP = v.findViewById(R.id.TV_dest_ip);
            IV_Node = v.findViewById(R.id.IV_Node);
        }
    }
}
