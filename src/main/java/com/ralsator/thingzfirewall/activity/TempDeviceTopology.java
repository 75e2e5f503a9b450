/*
 * Draws the local network as a tree: an Internet node, one router node below it, and one node per
 * device under the router. createGraph builds the graph from the JSON array cached under
 * "topologyData" and the address under "routerIP" in preferences. setupAdapter lays the graph out
 * with a Buchheim–Walker tree layout and binds each node to the node layout. Node data are strings
 * joined with "&" that the binder splits back into host, IP and device-type code. Leaving the
 * screen by the back icon or a back press requests the physical topology, and
 * onJSONResponseListener stores that reply so that the next opening of this screen, or a refresh,
 * draws from it.
 */
package com.ralsator.thingzfirewall.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.otaliastudios.zoom.ZoomLayout;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;

import de.blox.graphview.Graph;
import de.blox.graphview.GraphAdapter;
import de.blox.graphview.GraphView;
import de.blox.graphview.Node;
import de.blox.graphview.tree.BuchheimWalkerAlgorithm;
import de.blox.graphview.tree.BuchheimWalkerConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempDeviceTopology extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    private ImageView IV_Back, IV_Refresh;

    protected GraphView graphView;
    protected GraphAdapter adapter;
    protected ZoomLayout zoomLayout;

    /**
     * Assigned in iniViews; createGraph and the listener fetch their own preferences rather than
     * using these.
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    private int nodeCount = 1;
    private ScrollView CV_no_item_found;
    private ImageView img;

    Graph graph;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_device_topology);
        // Must run before the click listeners are set, because it finds the two icons; it also
        // draws the first graph.
        iniViews();
        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the topology request before finishing. onJSONResponseListener only writes
                // preferences and touches no views, so its work does not depend on this screen
                // still being shown.
                new JsonTaskFirewall(TempDeviceTopology.this, new JSONObject()).execute(Constants.URL_PHYSICAL_TOPOLOGY);
               finish();
            }
        });
        IV_Refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds from preferences only and sends no request, so it shows whatever the
                // last saved reply held.
                graph = createGraph();
                setupAdapter(graph);
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Sends the same topology request as the back icon, so both ways of leaving refresh the
        // cached data.
        new JsonTaskFirewall(TempDeviceTopology.this, new JSONObject()).execute(Constants.URL_PHYSICAL_TOPOLOGY);
    }

    private void iniViews() {
        sharedPreferences = getSharedPreferences(Constants.SP_APPLICATION, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        CV_no_item_found = findViewById(R.id.CV_no_item_found);
        graphView = findViewById(R.id.graph);
        zoomLayout = findViewById(R.id.zoomView);
        IV_Back = findViewById(R.id.IV_Back);
        IV_Refresh = findViewById(R.id.IV_Refresh);
        img = findViewById(R.id.img);

        // createGraph runs after the views are found because it toggles CV_no_item_found's
        // visibility.
        graph = createGraph();
        setupAdapter(graph);
    }

    private void setupAdapter(Graph graph) {
        // The separations set the gaps between siblings, tree levels and subtrees; the orientation
        // value is passed to the library as is.
        final BuchheimWalkerConfiguration configuration = new BuchheimWalkerConfiguration.Builder()
                .setSiblingSeparation(100)
                .setLevelSeparation(300)
                .setSubtreeSeparation(300)
                .setOrientation(1)
                .build();
        graphView.setLayout(new BuchheimWalkerAlgorithm(configuration));

        adapter = new GraphAdapter<GraphView.ViewHolder>(graph) {
            @Override
            public int getCount() {
                return graph.getNodeCount();
            }

            @Override
            public Object getItem(int position) {
                return graph.getNodeAtPosition(position);
            }

            @Override
            public boolean isEmpty() {
                return graph.hasNodes();
            }

            @Override
            public GraphView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.node, parent, false);
                return new SimpleViewHolder(view);
            }

            @Override
            public void onBindViewHolder(GraphView.ViewHolder viewHolder, Object data, int position) {

                // Each node's data is a string: "Internet" for the root, "Router&<ip>" for the
                // router and "host&ip&type" for a device.
                String host= ((Node) data).getData().toString();

                // Positions 0 and 1 are taken to be the Internet and router nodes, the first two
                // nodes that createGraph adds. The root shows only its name, so its IP field is
                // hidden.
                if (position==0)
                {
                    ((SimpleViewHolder) viewHolder).TV_Host.setText(host);
                    ((SimpleViewHolder) viewHolder).TV_IP.setVisibility(View.GONE);
                    Glide.with(TempDeviceTopology.this)
                            .load(R.drawable.ic_internet)
                            .into(((SimpleViewHolder) viewHolder).IV_Device);
                }
                else
                if (position==1)
                {
                    String[] splitData=host.split("&");

                    ((SimpleViewHolder) viewHolder).TV_Host.setText(splitData[0]);
                    ((SimpleViewHolder) viewHolder).TV_IP.setText(splitData[1]);

                    Glide.with(TempDeviceTopology.this)
                            .load(R.drawable.ic_router)
                            .into(((SimpleViewHolder) viewHolder).IV_Device);
                }
                else {
                    String[] splitData=host.split("&", -1);

                    ((SimpleViewHolder) viewHolder).TV_Host.setText(splitData[0]);
                    ((SimpleViewHolder) viewHolder).TV_IP.setText(splitData[1]);

                    // Type codes "1" to "6" each pick their own drawable; any other code,
                    // including an empty one, shows unknw_dev.
                    switch (splitData[2]) {
                        case "1":
                            Glide.with(TempDeviceTopology.this)
                                    .load(R.drawable.ic_phone)
                                    .into(((SimpleViewHolder) viewHolder).IV_Device);
                            break;
                        case "2":
                            Glide.with(TempDeviceTopology.this)
                                    .load(R.drawable.ic_laptop)
                                    .into(((SimpleViewHolder) viewHolder).IV_Device);
                            break;
                        case "3":
                            Glide.with(TempDeviceTopology.this)
                                    .load(R.drawable.ic_smart_device)
                                    .into(((SimpleViewHolder) viewHolder).IV_Device);
                            break;
                        case "4":
                            Glide.with(TempDeviceTopology.this)
                                    .load(R.drawable.ic_security_camera)
                                    .into(((SimpleViewHolder) viewHolder).IV_Device);
                            break;
                        case "5":
                            Glide.with(TempDeviceTopology.this)
                                    .load(R.drawable.ic_internet_of_things)
                                    .into(((SimpleViewHolder) viewHolder).IV_Device);
                            break;
                        case "6":
                            Glide.with(TempDeviceTopology.this)
                                    .load(R.drawable.ic_google_home)
                                    .into(((SimpleViewHolder) viewHolder).IV_Device);
                            break;
                        default:
                            Glide.with(TempDeviceTopology.this)
                                    .load(R.drawable.unknw_dev)
                                    .into(((SimpleViewHolder) viewHolder).IV_Device);
                            break;
                    }




                }


            }

            // Caches the views of R.layout.node so that binding does not search the layout again.
            class SimpleViewHolder extends GraphView.ViewHolder {
                TextView TV_Host,TV_IP;
                ImageView IV_Device;

                SimpleViewHolder(View itemView) {
                    super(itemView);
                    TV_Host = itemView.findViewById(R.id.TV_attack_title);
                    TV_IP = itemView.findViewById(R.id.TV_dest_ip);
                    IV_Device = itemView.findViewById(R.id.IV_attack);
                }
            }
        };
        graphView.setAdapter(adapter);
    }
    protected String getNodeText() {
        return "Node " + nodeCount++;
    }

    /**
     * Rebuilds the graph from preferences on each call. The default "0" for topologyData marks
     * that nothing was stored; in that case only the no-items view is shown and an empty graph is
     * returned.
     */
    public  Graph createGraph() {
        Graph graphTemp=new Graph();
        SharedPreferences sharedPreferences=getSharedPreferences(Constants.SP_APPLICATION,Context.MODE_PRIVATE);
        String topologyData=sharedPreferences.getString("topologyData","0");
        try {
            if (topologyData!="0") {
                CV_no_item_found.setVisibility(View.INVISIBLE);
                // Falls back to the text "Router Ip" when no router address has been stored.
                String router_ip=sharedPreferences.getString("routerIP","Router Ip");
                final Node node1 = new Node("Internet");
                final Node sourceNode = new Node("Router&" + router_ip);
                // The Internet–router edge is added before any device, matching the binder's cases
                // for positions 0 and 1.
                graphTemp.addEdge(node1, sourceNode);
                JSONArray jsonArray = new JSONArray(topologyData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temObj = jsonArray.getJSONObject(i);
                    // Each device becomes a child of the router, with host, ip and type joined by
                    // "&" in the order the binder reads them. A missing field throws and stops the
                    // loop.
                    graphTemp.addEdge(sourceNode, new Node(temObj.getString("host")
                            + "&" + temObj.getString("ip")+
                            "&"+temObj.getString("type")));
                }
            } else {
                CV_no_item_found.setVisibility(View.VISIBLE);
            }
        }catch (JSONException e)
        {
            // A JSON error stops the loop, but the edges added so far are kept and that partial
            // graph is returned.
            e.printStackTrace();
        }
        return graphTemp;
    }

    @Override
    public void onJSONResponseListener(Object json) {
        String response=(String)json;

        SharedPreferences sharedPreferences = getSharedPreferences(Constants.SP_APPLICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (response!=null){
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("true")){
                    editor.putString("topologyData",jsonObject.getJSONArray("response").toString()).apply();
                    editor.putString("routerIP",jsonObject.get("router").toString()).apply();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
