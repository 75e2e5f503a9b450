/*
 * Builds the firewall dashboard screen and fills it from a chain of server requests whose replies
 * all arrive through one listener. A status request starts the chain at creation and on each
 * swipe-to-refresh. Its reply stores counts, settings and feature toggles and triggers the
 * bandwidth graph request; that reply builds the chart pager and triggers the system stats
 * request, whose first successful reply triggers the notification token upload. CURRENT_RESPONSE
 * records which request was last started and decides how the shared callback parses a reply.
 * Several views, adapters and preferences sit in static fields.
 */
package com.ralsator.thingzfirewall.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.arindicatorview.ARIndicatorView;
import com.github.mikephil.charting.animation.Easing;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;
import com.ralsator.thingzfirewall.AiDetectActivity;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.settings.SettingsActivity;
import com.ralsator.thingzfirewall.adapters.SystemStatsAdapter;
import com.ralsator.thingzfirewall.adapters.dashboard.NetworkCountAdapter;
import com.ralsator.thingzfirewall.adapters.dashboard.NetworkMonitoringAdapter;
import com.ralsator.thingzfirewall.adapters.dashboard.NetworkSecurityAdapter;
import com.ralsator.thingzfirewall.fragments.BarChartGraphFragment;
import com.ralsator.thingzfirewall.fragments.LineChartGraphFragment;
import com.ralsator.thingzfirewall.fragments.PieChartGraphFragment;
import com.ralsator.thingzfirewall.model.GraphChartModel;
import com.ralsator.thingzfirewall.model.GraphMainModel;
import com.ralsator.thingzfirewall.model.NetworkSecurityModel;
import com.ralsator.thingzfirewall.model.SystemStatsModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.SwipeToRefresh;
import com.ralsator.thingzfirewall.util.Utility;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself to each JsonTaskFirewall it creates and handles their replies in
 * onJSONResponseListener.
 */
public class DashboardActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    /**
     * Opened in iniViews; static, so it can be reached without an instance of the activity, like
     * sharedPreferences below.
     */
    public static SharedPreferences.Editor editor;
    /**
     * Loading overlays shown from the start in iniViews; FL_Loading1 covers the hardware stats
     * until a successful stats reply hides it.
     */
    public static FrameLayout FL_Loading,FL_Loading1;

    private ViewPager VP_Graph;
    private ARIndicatorView arIndicatorView;
    private ConstraintLayout constraintLayout;
    private NestedScrollView nestedScrollView;
    private RecyclerView rv_monitoring,rv_security,rv_hardware;
    private TextView tv_security,tv_monitoring,tv_hardware;
    /**
     * Selected page of the graph indicator, saved in fetchGraphData before each reload and
     * restored once the pager is rebuilt, so a refresh keeps the same indicator position.
     */
    private int indicatorPosition;
    /**
     * True until the first successful stats reply, which clears it just before calling
     * getFirebaseToken.
     */
    private boolean isToken = true;
    public static SharedPreferences sharedPreferences;
    private ImageView IV_Settings;
    /**
     * Each flag is true while its section is collapsed; all start false, so the first tap on a
     * section header hides that section.
     */
    private boolean isMonitoring,isSpecification,isSecurity;
    private WormDotsIndicator wormDotsIndicator;
    private SwipeToRefresh SR_Graph;
    public static NetworkCountAdapter countAdapter;
    public static NetworkMonitoringAdapter monitoringAdapter;
    public static NetworkSecurityAdapter securityAdapter;
    private List<GraphMainModel> pagerList;
    /**
     * Tag of the request last started; onJSONResponseListener switches on it, so a reply is parsed
     * according to whichever request set this value most recently.
     */
    private String CURRENT_RESPONSE = "";
    /**
     * Counts shown by countAdapter, cleared and refilled from each successful status reply; index
     * 1 is the active device count.
     */
    public static List<Integer> countList;
    public static DashboardActivity dashboardActivity;
    NotificationManager notificationManager;
    /**
     * Set once a status reply has filled countList, so onResume only writes entry 1 after that.
     */
    private boolean countFlag = false;
    SystemStatsAdapter adapter;
    /**
     * Hardware stats rows shown by adapter, cleared and refilled with CPU, RAM, DISK and TEMP on
     * each successful stats reply.
     */
    private List<SystemStatsModel> list;
    /**
     * Totals of received (index 0) and sent (index 1) values over every point of every graph in
     * the last bandwidth reply; handed to the pie chart page.
     */
    float[] internetUsage = new float[] { 0,0 };

    /**
     * Runs iniViews before initData because initData hands the lists iniViews creates to the
     * adapters; iniStatus then starts the request chain, and a swipe refresh restarts it from the
     * status request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_graph );

        Utility.isAppRunning( this, "com.thingsxess.irify" );

        iniViews();
        iniStatus();
        initData();

        IV_Settings.setOnClickListener( view -> startActivity( new Intent( DashboardActivity.this, SettingsActivity.class ) ) );

        SR_Graph.setOnRefreshListener( this::iniStatus );
    }

    /**
     * Copies Constants.activeDevicesCount into the second count cell, so on return the cell shows
     * whatever that constant holds, not only the value from the last status reply.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Skipped before the first status reply, when countList is still empty and set(1, …) would
        // throw IndexOutOfBoundsException.
        if (countFlag) {
            countList.set( 1, Constants.activeDevicesCount );
            countAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets up four grids: the counts and the monitoring and security tiles in three columns,
     * hardware stats in four. Each adapter gets its list here; the tile lists are fixed, while
     * countList and list stay empty until replies clear and refill those same list objects and
     * call notifyDataSetChanged.
     */
    private void initData() {

        // Kept in a static field so the current instance can be reached without passing a
        // reference.
        dashboardActivity = this;
        RecyclerView rv_count = findViewById( R.id.rv_counts );
        rv_count.setLayoutManager( new GridLayoutManager( this, 3 ) );
        rv_count.setHasFixedSize( true );
        // Nested scrolling is off so the grid moves with the outer NestedScrollView instead of
        // scrolling on its own; the other grids do the same.
        rv_count.setNestedScrollingEnabled( false );
        countAdapter = new NetworkCountAdapter( DashboardActivity.this, countList );
        countAdapter.notifyDataSetChanged();
        rv_count.setAdapter( countAdapter );

        indicatorPosition = 0;

        // Monitoring tiles, each pairing a label and icon with an activity class; three of them
        // share AdBlockActivity.
        List<NetworkSecurityModel> data = new ArrayList<>();
        data.add( new NetworkSecurityModel( "Children Behaviour", R.drawable.ic_children_behaviour, NetworkDevicesActivity.class ) );
        data.add( new NetworkSecurityModel( "Ad Block", R.drawable.ic_ad_block, AdBlockActivity.class ) );
        data.add( new NetworkSecurityModel( "Adult", R.drawable.ic_adult, AdBlockActivity.class ) );
        data.add( new NetworkSecurityModel( "Safe Search", R.drawable.ic_safe_search, AdBlockActivity.class ) );
        data.add( new NetworkSecurityModel( "Physical Topology", R.drawable.ic_physical_topology, TempDeviceTopology.class ) );

        rv_monitoring = findViewById( R.id.rv_monitoring );
        rv_monitoring.setLayoutManager( new GridLayoutManager( this, 3 ) );
        rv_monitoring.setHasFixedSize( true );
        rv_monitoring.setNestedScrollingEnabled( false );
        monitoringAdapter = new NetworkMonitoringAdapter( DashboardActivity.this, data );
        monitoringAdapter.notifyDataSetChanged();
        rv_monitoring.setAdapter( monitoringAdapter );

        // A new list is built for the security tiles so the monitoring adapter keeps its own five
        // entries.
        data = new ArrayList<>();
        data.add( new NetworkSecurityModel( "Device Profile", R.drawable.ic_device_profile, DeviceProfilingActivity.class ) );
        data.add( new NetworkSecurityModel( "AI Detection", R.drawable.ic_ai_detect, AiDetectActivity.class ) );
        data.add( new NetworkSecurityModel( "Security Policies", R.drawable.ic_security_policy, SecurityPoliciesActivity.class ) );
        data.add( new NetworkSecurityModel( "Open Ports", R.drawable.ic_open_ports, OpenPortsActivity.class ) );
        data.add( new NetworkSecurityModel( "VPN", R.drawable.ic_vpn, VpnSetupActivity.class ) );
        data.add( new NetworkSecurityModel( "Antivirus", R.drawable.ic_antivirus, AntivirusActivity.class ) );

        rv_security = findViewById( R.id.rv_security );
        rv_security.setLayoutManager( new GridLayoutManager( this, 3 ) );
        rv_security.setHasFixedSize( true );
        rv_security.setNestedScrollingEnabled( false );
        securityAdapter = new NetworkSecurityAdapter( DashboardActivity.this, data );
        securityAdapter.notifyDataSetChanged();
        rv_security.setAdapter( securityAdapter );

        rv_hardware = findViewById( R.id.rv_hardware_specs );
        // Four columns, one for each stat the stats reply adds: CPU, RAM, DISK and TEMP.
        rv_hardware.setLayoutManager( new GridLayoutManager( this, 4 ) );
        rv_hardware.setHasFixedSize( true );
        rv_hardware.setNestedScrollingEnabled( false );
        adapter = new SystemStatsAdapter( this, list );
        adapter.notifyDataSetChanged();
        rv_hardware.setAdapter( adapter );
    }

    /**
     * Fetches the Firebase instance ID token and, when Wi-Fi connection info is available and the
     * token is new or differs from the one saved under tokenNotification, sends it with the wlan0
     * MAC address to the token URL. The saved value changes only when the server confirms, in the
     * URL_GET_TOKEN branch of the listener.
     */
    private void getFirebaseToken() {
        // Read once when the call begins; an empty string means no token has been saved yet, which
        // always counts as a change.
        String savedToken = sharedPreferences.getString( "tokenNotification", "" );

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener( this, instanceIdResult -> {
                    String newToken = instanceIdResult.getToken();

                    try {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService( Context.WIFI_SERVICE );
                        WifiInfo connectionInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;

                        if (connectionInfo != null) {
                            if (savedToken.isEmpty() || !(newToken.equals( savedToken ))) {

                                // The request format follows the stored network mode: HTTP sends a
                                // JSON object, HTTPS sends the same two values as a query string,
                                // and any other mode sends nothing.
                                if (NetworkModeSingleton.getInstance().getNetworkMode( this, Constants.NetworkModeKey ).equals( Constants.NetworkModeHttp )) {
                                    JSONObject object = new JSONObject()
                                            .put( "token", newToken )
                                            .put( "mac", getMacAddr() );

                                    new JsonTaskFirewall( DashboardActivity.this, object ).execute( Constants.URL_GET_TOKEN );
                                } else if (NetworkModeSingleton.getInstance().getNetworkMode( this, Constants.NetworkModeKey ).equals( Constants.NetworkModeHttps )) {
                                    // For token abc and MAC 0a:1b:2c:3d:4e:5f this builds
                                    // ?token=abc&mac=0a:1b:2c:3d:4e:5f.
                                    String data = "?token=" + newToken + "&mac=" + getMacAddr();

                                    new JsonTaskFirewall( DashboardActivity.this, data ).execute( Constants.URL_GET_TOKEN );
                                }

                                Log.e( Constants.TAG, getMacAddr() );
                            }
                        }

                        // Set whether or not a request was sent above, so the listener treats the
                        // next reply it handles as a token reply.
                        CURRENT_RESPONSE = "URL_GET_TOKEN";

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } );
    }

    /**
     * Formats the hardware address of the interface named wlan0, compared case-insensitively, as
     * lowercase hex pairs joined by colons. Returns an empty string when no such interface exists,
     * when it reports no address, or when enumeration throws.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list( NetworkInterface.getNetworkInterfaces() );
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase( "wlan0" )) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 gives ff
                    // rather than ffffffff; a single digit gets a leading zero, so 10 gives a and
                    // then 0a.
                    String hex = Integer.toHexString( b & 0xFF );
                    if (hex.length() == 1)
                        hex = "0".concat( hex );
                    res1.append( hex.concat( ":" ) );
                }

                // Drops the trailing colon, so bytes 0a,1b,2c,3d,4e,5f end as 0a:1b:2c:3d:4e:5f;
                // the length check keeps an empty address from throwing here.
                if (res1.length() > 0) {
                    res1.deleteCharAt( res1.length() - 1 );
                }
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * First link of the chain, also bound to swipe-to-refresh, so each refresh reloads counts and
     * settings, then graphs, then stats, as each reply triggers the next request.
     */
    private void iniStatus() {
        try {
            CURRENT_RESPONSE = "URL_Status";
            new JsonTaskFirewall( this, new JSONObject() ).execute( Constants.URL_Status );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last data request in the chain; reached only after a bandwidth reply produced at least one
     * graph.
     */
    private void getSystemStats() {
        try {
            CURRENT_RESPONSE = "URL_STATS";
            new JsonTaskFirewall( this, new JSONObject() ).execute( Constants.URL_System_Stats );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens preferences, initialises Firebase, creates the empty lists and binds the views, then
     * shows both loading overlays with their frame animations running and hides the graph pager
     * and worm indicator until data arrives. Must run before initData, which hands list and
     * countList to adapters.
     */
    private void iniViews() {
        list = new ArrayList<>();
        sharedPreferences = getSharedPreferences( Constants.SP_APPLICATION, MODE_PRIVATE );
        editor = sharedPreferences.edit();
        // The editor stays in the static field and is reused for every later put.
        editor.apply();
        // Initialised here, before getFirebaseToken uses FirebaseInstanceId further down the
        // chain.
        FirebaseApp.initializeApp( this );

        countList = new ArrayList<>();
        notificationManager = (NotificationManager) DashboardActivity.this.getSystemService( NOTIFICATION_SERVICE );

        VP_Graph = findViewById( R.id.VP_Graph );
        arIndicatorView = findViewById( R.id.ar_indicator );

        constraintLayout = findViewById( R.id.layout );
        nestedScrollView = findViewById( R.id.mainScrollView );

        tv_security = findViewById( R.id.tv_security );
        tv_monitoring = findViewById( R.id.tv_monitoring );
        tv_hardware = findViewById( R.id.tv_hardware );
        FL_Loading = findViewById(R.id.FL_Loading);

        FL_Loading1 = findViewById(R.id.FL_Loading1);
        IV_Settings = findViewById( R.id.IV_Settings );
        SR_Graph = findViewById( R.id.SR_Graph );
        wormDotsIndicator = findViewById( R.id.worm_dots_indicator );
        pagerList = new ArrayList<>();

        FL_Loading.setVisibility( View.VISIBLE );
        wormDotsIndicator.setVisibility( View.GONE );
        VP_Graph.setVisibility( View.GONE );

        ImageView imageView=findViewById( R.id.ima_loading );
        imageView.setImageResource(R.drawable.animacion);
        // The cast holds only while R.drawable.animacion resolves to an AnimationDrawable; start
        // begins its frame loop.
        AnimationDrawable animationDrawable=(AnimationDrawable)imageView.getDrawable();
        animationDrawable.start();

        FL_Loading1.setVisibility( View.VISIBLE );
        ImageView imageView1=findViewById( R.id.ima_loading1 );
        imageView1.setImageResource(R.drawable.animacion);
        AnimationDrawable animationDrawable1=(AnimationDrawable)imageView1.getDrawable();
        animationDrawable1.start();
    }

    /**
     * Handles every reply by switching on CURRENT_RESPONSE. A null response, or one that throws
     * while parsing, retries the bandwidth request or, while isToken is still true, the token
     * upload, depending on the tag; status and stats replies are not retried. Each path ends by
     * stopping the swipe-refresh spinner, and tags with no case are left unparsed.
     */
    @Override
    public void onJSONResponseListener(Object object) {
        String response = (String) object;
        if (response != null) {
            try {
                JSONObject obj = new JSONObject( response );

                switch (CURRENT_RESPONSE) {
                    case "URL_STATS": {
                        // Compared case-sensitively with True, while the other branches expect
                        // lowercase true.
                        if (obj.getString( "status" ).equals( "True" )) {
                            list.clear();
                            // Only the first object in the response array is read.
                            obj = obj.getJSONArray( "response" ).getJSONObject( 0 );

                            String temperature = obj.getString( "temperature" );
                            // Percent signs are stripped and each value truncated toward zero, so
                            // a cpu of 37.8% becomes 37; temperature is parsed without stripping
                            // anything.
                            String cpu = obj.getString( "cpu" ).replace( "%","" );
                            String ram = obj.getString( "ram" ).replace( "%","" );
                            String hdd = obj.getString( "disk" ).replace( "%","" );

                            list.add( new SystemStatsModel( "CPU", (int) Double.parseDouble( cpu ) ) );
                            list.add( new SystemStatsModel( "RAM", (int) Double.parseDouble( ram ) ) );
                            list.add( new SystemStatsModel( "DISK", (int) Double.parseDouble( hdd ) ) );
                            list.add( new SystemStatsModel( "TEMP", (int) Double.parseDouble( temperature ) ) );
                            adapter.notifyDataSetChanged();

                            FL_Loading1.setVisibility( View.GONE );
                            rv_hardware.setVisibility( View.VISIBLE );

                            // The flag is cleared before the call, so stats replies after later
                            // refreshes do not request the token again.
                            if (isToken) {
                                isToken = false;
                                getFirebaseToken();
                            }
                        }
                        break;
                    }
                    case "URL_GET_TOKEN": {
                        // Stores the token returned in the reply rather than the one that was
                        // sent.
                        if (obj.getString( "status" ).equals( "true" )) {
                            editor.putString( "tokenNotification", obj.getString( "token" ) ).apply();
                        }
                        break;
                    }
                    case "URL_Status": {

                        // Any other status shows the reply's response text as a toast; either way
                        // the bandwidth request follows.
                        if (obj.getString( "status" ).equals( "true" )) {
                            countList.clear();
                            JSONArray jsonArray = obj.getJSONArray( "counts" );
                            // Holds a display string: for version x it becomes (Version: x).
                            Constants.appVersion = "(Version: " + obj.getString( "version" ) + ")";

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject( i );

                                // The second count also goes to Constants.activeDevicesCount,
                                // which onResume copies back into this cell.
                                if (i == 1) {
                                    Constants.activeDevicesCount = Integer.parseInt( jsonObject.getString( "count" ) );
                                }

                                // Counts arrive as strings; a non-integer throws
                                // NumberFormatException and skips the rest of this case, including
                                // fetchGraphData.
                                countList.add( Integer.parseInt( jsonObject.getString( "count" ) ) );
                            }

                            countFlag = true;
                            countAdapter.notifyDataSetChanged();

                            // WIFI CREDS
                            JSONObject wifiCredentials = obj.getJSONArray( "wifi_credentials" ).getJSONObject( 0 );
                            // Only the first credentials entry is used; these puts are committed
                            // by the apply further down.
                            editor.putString( "wifiName", wifiCredentials.get( "wifi_name" ).toString() );
                            editor.putString( "wifiPassword", wifiCredentials.get( "wifi_password" ).toString() );

                            // ATTACK
                            editor.putString( "attackThreshold", "[{\"attack_type\":\"1\",\"threshold\":\"123456\"},{\"attack_type\":\"2\",\"threshold\":\"123456\"},{\"attack_type\":\"3\",\"threshold\":\"123456\"},{\"attack_type\":\"4\",\"threshold\":\"123456\"}]" ).apply();

                            // TOPOLOGY DATA
                            editor.putString( "topologyData", obj.getJSONArray( "physical_topology" ).toString() ).apply();

                            // ROUTER IP
                            editor.putString( "routerIP", obj.get( "router" ).toString() );

                            // Feature toggles
                            editor.putString( getResources().getString( R.string.is_adblock ), obj.getString( "adblock" ) );
                            // Toggle values are stored as the raw strings from the reply under
                            // keys taken from string resources, except AI detection, whose key is
                            // the literal is_ai_detection.
                            editor.putString( getResources().getString( R.string.is_antivirus ), obj.getString( "antivirus" ) );
                            editor.putString( getResources().getString( R.string.is_adult ), obj.getString( "adult" ) );
                            editor.putString( "is_ai_detection", obj.getString( "ai_detection" ) );
                            editor.putString( getResources().getString( R.string.is_gambling ), obj.getString( "gambling" ) );
                            editor.putString( getResources().getString( R.string.is_games ), obj.getString( "games" ) );
                            editor.putString( getResources().getString( R.string.is_safesearch ), obj.getString( "safesearch" ) );
                            editor.putString( getResources().getString( R.string.is_social ), obj.getString( "social" ) );
                            editor.putString( getResources().getString( R.string.is_vpn ), obj.getString( "vpn" ) );
                            editor.putString( getResources().getString( R.string.is_dhcp_mode ), obj.getString( "dhcpmode" ) );
                            editor.putString( getResources().getString( R.string.firewall_mode ), obj.getString( "mode" ) );

                            // Commits every put since the last apply, including the credentials,
                            // router IP and toggles that were not applied on their own.
                            editor.apply();

                            // Redraws both tile grids once the toggles are saved.
                            monitoringAdapter.notifyDataSetChanged();
                            securityAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText( this, obj.getString( "response" ), Toast.LENGTH_SHORT ).show();
                        }
                        // Runs after both a true and a false status, but not when parsing threw
                        // first.
                        fetchGraphData();
                        break;
                    }
                    case "URL_BAND_WIDTH": {
                        // Reset before the status check, so the usage totals restart from zero on
                        // every bandwidth reply.
                        pagerList.clear();
                        internetUsage[0] = 0;
                        internetUsage[1] = 0;

                        if (obj.getString( "status" ).equals( "true" )) {
                            JSONArray jsonArray = obj.getJSONArray( "response" );

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject( i );

                                GraphMainModel graphMainModel = new GraphMainModel();
                                graphMainModel.setType( jsonObject.getString( "graphtype" ) );
                                JSONArray jsonData = jsonObject.getJSONArray( "data" );

                                GraphChartModel chartModel;
                                List<GraphChartModel> graphList = new ArrayList<>();

                                for (int j = 0; j < jsonData.length(); j++) {
                                    JSONObject jsonObject1 = jsonData.getJSONObject( j );

                                    chartModel = new GraphChartModel();

                                    // Each graph starts with a zero point at midnight of today
                                    if (j == 0) {
                                        // With j == 0 an extra point goes in first: zero received
                                        // and sent at 12:00:00 AM of today's date, formatted
                                        // dd/MM/yyyy, with totalHours 00. A graph with n points
                                        // therefore gets n + 1 entries, and one with no points
                                        // gets none.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "dd/MM/yyyy" );
                                        String currentDateTime = simpleDateFormat.format( new Date() ) + " 12:00:00 AM";

                                        chartModel.setReceived( "0.0" );
                                        chartModel.setSend( "0.0" );
                                        chartModel.setTime( currentDateTime );
                                        chartModel.setTotalHours( "00" );

                                        graphList.add( chartModel );

                                        // A fresh model is needed so the server's first point does
                                        // not overwrite the zero point just added.
                                        chartModel = new GraphChartModel();
                                    }

                                    chartModel.setReceived( jsonObject1.getString( "received" ) );
                                    chartModel.setSend( jsonObject1.getString( "send" ) );
                                    chartModel.setTime( jsonObject1.getString( "time" ) );
                                    chartModel.setTotalHours( jsonObject1.getString( "totalHours" ) );

                                    // Totals run across all graphs in the reply, not per graph;
                                    // received values 1.5 and 2.0 give internetUsage[0] = 3.5.
                                    internetUsage[0] += Float.parseFloat( chartModel.getReceived() );
                                    internetUsage[1] += Float.parseFloat( chartModel.getSend() );

                                    graphList.add( chartModel );
                                }

                                graphMainModel.setGraphList( graphList );

                                pagerList.add( graphMainModel );
                            }

                            // Needs at least one graph; otherwise the pager is not rebuilt and the
                            // stats request is not sent.
                            if (pagerList != null && pagerList.size() > 0) {
                                VP_Graph.setVisibility( View.VISIBLE );
                                // The worm indicator stays hidden even though it is bound to the
                                // pager below.
                                wormDotsIndicator.setVisibility( View.GONE );
                                // Receives pagerList and internetUsage themselves, so later clears
                                // and resets in this handler change what the adapter holds.
                                MyPagerAdapter adapter = new MyPagerAdapter( getSupportFragmentManager(),
                                        pagerList, internetUsage );
                                VP_Graph.setAdapter( adapter );
                                // A limit of 4 exceeds the three pages, so every chart page stays
                                // alive while swiping.
                                VP_Graph.setOffscreenPageLimit( 4 );
                                VP_Graph.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                    }

                                    // Replays the chart animation of the selected page through
                                    // static chart fields on the fragment classes; positions 0, 1
                                    // and 2 match the line, bar and pie pages from getItem.
                                    @Override
                                    public void onPageSelected(int position) {

                                        if (position == 0) {
                                            LineChartGraphFragment.lineChart.animateXY( 500, 500 );
                                        } else if (position == 1) {
                                            BarChartGraphFragment.barChart.animateY( 1000 );
                                        } else if (position == 2) {
                                            PieChartGraphFragment.pieChart.animateY( 1000, Easing.EaseInOutQuad );
                                        }
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                } );
                                arIndicatorView.attachTo( VP_Graph );
                                // Three indicators to match MyPagerAdapter.getCount; the position
                                // saved by fetchGraphData is then restored.
                                arIndicatorView.setNumberOfIndicators( 3 );
                                arIndicatorView.setSelectedPosition( indicatorPosition );
                                wormDotsIndicator.setViewPager( VP_Graph );
                                Constants.isLoaded = true;

                                // Continues the chain with the hardware stats request.
                                getSystemStats();
                            }
                        }
                        break;
                    }
                }

                // Stops the spinner after any parsed reply, including tags with no case.
                if (SR_Graph.isRefreshing()) {
                    SR_Graph.setRefreshing( false );
                }

            } catch (Exception e) {
                e.printStackTrace();

                if (CURRENT_RESPONSE.equals( "URL_GET_TOKEN" ) && isToken) {
                    getFirebaseToken();
                }

                // A failed bandwidth reply starts the request again, for as long as fetchGraphData
                // finds Wi-Fi connected.
                if (CURRENT_RESPONSE.equals( "URL_BAND_WIDTH" )) {
                    fetchGraphData();
                }

                if (SR_Graph.isRefreshing()) {
                    SR_Graph.setRefreshing( false );
                }
            }
        } else {
            // A null response gets the same retries as a parse failure.
            if (CURRENT_RESPONSE.equals( "URL_GET_TOKEN" ) && isToken) {
                getFirebaseToken();
            }

            if (CURRENT_RESPONSE.equals( "URL_BAND_WIDTH" )) {
                fetchGraphData();
            }

            if (SR_Graph.isRefreshing()) {
                SR_Graph.setRefreshing( false );
            }
        }
    }

    /**
     * Does nothing when Utility.isWifiConnected is false, which also ends the bandwidth retry loop
     * and leaves the graphs and stats unloaded.
     */
    private void fetchGraphData() {
        if (Utility.isWifiConnected( this )) {
            try {
                // Saved before the pager is rebuilt so the reply handler can restore the same
                // position.
                indicatorPosition = arIndicatorView.getSelectedPosition();
                CURRENT_RESPONSE = "URL_BAND_WIDTH";
                new JsonTaskFirewall( this, new JSONObject() ).execute( Constants.URL_STATIC_GRAPH );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a count field set to an empty string to the devices URL under the URL_DEVICES tag,
     * only while Wi-Fi is connected.
     */
    private void getDevices() {
        if (Utility.isWifiConnected( this )) {
            try {
                CURRENT_RESPONSE = "URL_DEVICES";
                new JsonTaskFirewall( this, new JSONObject().put( "count", "" ) ).execute( Constants.URL_DEVICES );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the physical topology under the URL_PHYSICAL_TOPOLOGY tag, only while Wi-Fi is
     * connected.
     */
    private void fetchTopologyData() {
        if (Utility.isWifiConnected( this )) {
            try {
                CURRENT_RESPONSE = "URL_PHYSICAL_TOPOLOGY";
                new JsonTaskFirewall( this, new JSONObject() ).execute( Constants.URL_PHYSICAL_TOPOLOGY );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Supplies the three chart pages from the parsed graphs: the line and bar pages get the whole
     * graph list, the pie page gets the usage totals. Being a static nested class, it holds no
     * reference to the activity.
     */
    public static class MyPagerAdapter extends FragmentStatePagerAdapter {
        List<GraphMainModel> list;
        float[] internetUsage;

        MyPagerAdapter(FragmentManager fm, List<GraphMainModel> data, float[] internetUsage) {
            super( fm );
            list = data;
            this.internetUsage = internetUsage;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new LineChartGraphFragment( list );
            } else if (position == 1) {
                return new BarChartGraphFragment( list );
            }

            // Every position other than 0 and 1 gets the pie chart, which with getCount of 3 means
            // position 2.
            return new PieChartGraphFragment( internetUsage );
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Line";
            } else if (position == 1) {
                return "Bar";
            }

            return "Pie";
        }
    }

    /**
     * A press while scrolled down only jumps back to the top; a press at the top asks for
     * confirmation, and Yes calls finishAffinity, which finishes this activity and those below it
     * in the task that share its affinity.
     */
    @Override
    public void onBackPressed() {
        if (nestedScrollView.getScrollY() != 0) {
            nestedScrollView.scrollTo( 0, 0 );
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle( "Alert" );
            builder.setIcon( R.drawable.ic_warning );
            builder.setMessage( "Are you sure you want to Exit." );
            builder.setPositiveButton( "Yes", (dialog, which) -> finishAffinity() )
                    .setNegativeButton( "No", (dialog, which) -> dialog.cancel() );
            builder.show();
        }
    }

    public void onNotification(View view) {
        startActivity( new Intent( this, AlarmsActivity.class ) );
    }

    /**
     * Toggles the monitoring grid and swaps the header's end arrow: up while the grid is shown,
     * down while hidden.
     */
    public void onMonitoring(View view) {

        if (isMonitoring) {
            rv_monitoring.setVisibility( View.VISIBLE );
            tv_monitoring.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, 0, R.drawable.ic_arrow_up, 0 );
            isMonitoring = false;
        } else {
            isMonitoring = true;
            rv_monitoring.setVisibility( View.GONE );
            tv_monitoring.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, 0, R.drawable.ic_arrow_down, 0 );
        }
    }

    /**
     * Hides or shows constraintLayout, found by R.id.layout, rather than the hardware grid itself;
     * the hardware header arrow flips the same way.
     */
    public void onSpecification(View view) {

        if (isSpecification) {
            constraintLayout.setVisibility( View.VISIBLE );
            tv_hardware.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, 0, R.drawable.ic_arrow_up, 0 );
            isSpecification = false;
        } else {
            isSpecification = true;
            constraintLayout.setVisibility( View.GONE );
            tv_hardware.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, 0, R.drawable.ic_arrow_down, 0 );
        }
    }

    /**
     * Same toggle for the security grid and its header, driven by isSecurity.
     */
    public void onSecurity(View view) {

        if (isSecurity) {
            rv_security.setVisibility( View.VISIBLE );
            tv_security.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, 0, R.drawable.ic_arrow_up, 0 );
            isSecurity = false;
        } else {
            isSecurity = true;
            rv_security.setVisibility( View.GONE );
            tv_security.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, 0, R.drawable.ic_arrow_down, 0 );
        }
    }
}
