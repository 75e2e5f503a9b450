/*
 * Fetches the firewall's internet availability log and shows it two ways: as one chart page in a
 * ViewPager and as a list of status changes. onCreate builds the views and calls onRequest, and a
 * pull-to-refresh calls onRequest again. The reply arrives in onJSONResponseListener. It fills
 * pagerList and the static lastOfflineTimeList, installs a pager adapter, then calls initData.
 * initData collapses the entries with noConsecutiveDups and attaches a new AvailabilityAdapter.
 * The isOnScroll flag, set by the endless-scroll callback, decides whether a reply replaces the
 * held entries or is added after them.
 */
package com.ralsator.thingzfirewall.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonIOException;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.adapters.AvailabilityAdapter;
import com.ralsator.thingzfirewall.adapters.InternetLogPagerAdapter;
import com.ralsator.thingzfirewall.model.InternetLogChartModel;
import com.ralsator.thingzfirewall.model.InternetLogMainModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.EndlessRecyclerViewScrollListener;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.SwipeToRefresh;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkStatusActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    private String macAddress;
    private String notification;
    private SwipeRefreshLayout pullToRefresh;
    InternetLogMainModel mainModel;
    private List<InternetLogMainModel> pagerList;
    private ViewPager VP_Graph;
    private WormDotsIndicator wormDotsIndicator;
    private FrameLayout FL_Loading;
    private SwipeToRefresh SR_Graph;
    private ImageView IV_Back, IV_Refresh;
    private String callFrom;
    public static ArrayList<String[]> time = new ArrayList<>();
    private RecyclerView RV_Devices;
     /**
      * Static, so every instance shares it; iniViews swaps in a new empty list on each creation.
      * The reply handler fills it, and initData reads it through noConsecutiveDups, which can
      * remove its first entry.
      */
     public static ArrayList<InternetLogChartModel> lastOfflineTimeList;
    /**
     * Static like lastOfflineTimeList. initData replaces it on each successful reply, and the
     * scroll branch of the reply handler refreshes whichever adapter is held at that moment.
     */
    public static AvailabilityAdapter availabilityAdapter;
    private ScrollView CV_no_item_found;
    private LinearLayout linearLayout;
    private ProgressBar PB_AvailabilityStatus;
    private RecyclerView RV_Log;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * When true, the next reply is added after the held entries instead of replacing them. Only
     * onLoadMore sets it; iniViews clears it.
     */
    private boolean isOnScroll = false;
    /**
     * Gate for onLoadMore: while it is false, scrolling never starts a load.
     */
    private boolean isFetchData = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_status);
        iniViews();
        onRequest();
        IV_Back.setOnClickListener(v -> finish());
        // The refresh gesture repeats the same request. With isOnScroll false the reply replaces
        // the held data, and the reply handler turns the spinner off.
        SR_Graph.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRequest();
            }
        });


    }

    private void iniViews() {
        lastOfflineTimeList = new ArrayList<>();
        IV_Back = findViewById(R.id.IV_Back);
        IV_Refresh = findViewById(R.id.IV_Refresh);
        RV_Log = findViewById(R.id.RV_Availability_Time);
        // The list stays hidden until initData finds more than one collapsed entry.
        RV_Log.setVisibility(View.GONE);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);
        VP_Graph = findViewById(R.id.VP_Graph);
        wormDotsIndicator = findViewById(R.id.worm_dots_indicator);
        FL_Loading = findViewById(R.id.FL_Loading);
        SR_Graph = findViewById(R.id.SR_Graph);
        pagerList = new ArrayList<>();
        PB_AvailabilityStatus = findViewById(R.id.PB_NetworkStatus);
        linearLayout = findViewById(R.id.linearLayout);
        linearLayout.setVisibility(View.GONE);
        // The dots stay hidden even after the pager fills, because the reply handler sets them
        // GONE again.
        wormDotsIndicator.setVisibility(View.GONE);

        // The frame animation plays inside FL_Loading until a reply with status "true" hides that
        // frame.
        ImageView imageView = findViewById(R.id.ima_loading);
        imageView.setImageResource(R.drawable.animacion);
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
        frameAnimation.start();
        //////////////// Create Layout Manager and assign to RecyclerView ///////////////
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RV_Log.setLayoutManager(linearLayoutManager);
        RV_Log.setHasFixedSize(true);
        RV_Log.setNestedScrollingEnabled(false);
        RV_Log.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Only with isFetchData set and at least 20 entries held does it show the footer
                // progress bar and set isOnScroll, so the next reply extends the list instead of
                // replacing it.
                if(isFetchData){
                    if(lastOfflineTimeList.size()>=20) {
                        PB_AvailabilityStatus.setVisibility(View.VISIBLE);
                        isOnScroll = true;

                    }
                }
            }
        };
        isOnScroll = false;
    }

    /**
     * Collapses the entries and picks a view. Exactly one collapsed entry shows the no-item view,
     * and more than one shows the list. An empty lastOfflineTimeList makes noConsecutiveDups throw
     * before any view changes.
     */
    private void initData() {
        /********* collapsing consecutive entries with the same status **********/
        ArrayList<InternetLogChartModel> outDataTime;
        outDataTime = noConsecutiveDups(lastOfflineTimeList);

        if (outDataTime.size() == 1) {
            linearLayout.setVisibility(View.INVISIBLE);
            RV_Log.setVisibility(View.INVISIBLE);
            CV_no_item_found.setVisibility(View.VISIBLE);
        }

        if (outDataTime.size() > 1) {
            linearLayout.setVisibility(View.VISIBLE);
            RV_Log.setVisibility(View.VISIBLE);
            CV_no_item_found.setVisibility(View.INVISIBLE);
        }

        // Each call attaches a fresh layout manager and a new adapter. The adapter holds the
        // collapsed copy outDataTime, not lastOfflineTimeList itself.
        RV_Log = findViewById(R.id.RV_Availability_Time);
        RV_Log.setLayoutManager(new LinearLayoutManager(this));
        RV_Log.setHasFixedSize(true);
        RV_Log.setNestedScrollingEnabled(false);
        availabilityAdapter = new AvailabilityAdapter(this, outDataTime);
        availabilityAdapter.notifyDataSetChanged();
        RV_Log.setAdapter(availabilityAdapter);

    }

    private void onRequest() {
        // Without Wi-Fi only an alert is shown and nothing is sent. With it, the task is started
        // with an empty JSON object, and its reply comes back through onJSONResponseListener.
        if (Utility.isWifiConnected(NetworkStatusActivity.this)) {
            try {
                new JsonTaskFirewall(NetworkStatusActivity.this, new JSONObject()).execute(Constants.URL_INTERNET_INFO);
            } catch (JsonIOException e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(NetworkStatusActivity.this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onJSONResponseListener(Object result) {
        String res = result.toString();
        if (res != null) {
            try {
                JSONObject jsonObject = new JSONObject(res);

                // Outside a scroll load both lists are emptied, so the reply replaces the old
                // data. During one, new entries land after the held ones, and pagerList gains
                // another page.
                if (!isOnScroll) {
                    pagerList.clear();
                    lastOfflineTimeList.clear();
                }
                Utility.hideProgress(NetworkStatusActivity.this);
                // Data is filled only when status is the string "true". "response" must be an
                // array of objects, each with string "time" and "status"; otherwise a
                // JSONException sends control to the catch.
                if (jsonObject.getString("status").equals("true")) {
                    JSONArray timeArray = jsonObject.getJSONArray("response");
                    mainModel = new InternetLogMainModel();
                    mainModel.setType("24 Hours");
                    List<InternetLogChartModel> chartModelList = new ArrayList<>();
                    for (int i = 0; i < timeArray.length(); i++) {
                        JSONObject timeObject = timeArray.getJSONObject(i);
                        InternetLogChartModel chartModel = new InternetLogChartModel();
                        chartModel.setTime(timeObject.getString("time"));
                        chartModel.setStatus(timeObject.getString("status"));
                        chartModelList.add(chartModel);
                        // The same model object goes into both the chart page's list and the
                        // shared log list.
                        lastOfflineTimeList.add(chartModel);
                    }
                    mainModel.setGraphList(chartModelList);
                    pagerList.add(mainModel);

                    // After the add above, the list holds at least one page, so this branch always
                    // runs when status is "true".
                    if (pagerList != null && pagerList.size() > 0) {
                        VP_Graph.setVisibility(View.VISIBLE);
                        wormDotsIndicator.setVisibility(View.GONE);
                        FL_Loading.setVisibility(View.GONE);
                        InternetLogPagerAdapter pagerAdapter = new InternetLogPagerAdapter(NetworkStatusActivity.this, pagerList);
                        VP_Graph.setAdapter(pagerAdapter);
                        // Set up the dots indicator with the viewpager
                        wormDotsIndicator.setViewPager(VP_Graph);
                        initData();
                    }

                }
                if (SR_Graph.isRefreshing()) {
                    SR_Graph.setRefreshing(false);
                }
                // Scroll path: hides the footer bar, resets the listener and refreshes the held
                // adapter. When status was "true", initData has already attached a new adapter by
                // this point.
                if(isOnScroll){

                    if(PB_AvailabilityStatus!=null) {
                        PB_AvailabilityStatus.setVisibility(View.GONE);
                    }
                    Utility.hideProgress();
                    scrollListener.resetState();
                    availabilityAdapter.notifyDataSetChanged();

                }

            } catch (Exception e) {
                // Any parse error ends up here and only stops the refresh spinner, leaving the
                // views as they were. That includes an empty "response" array, which reaches
                // noConsecutiveDups through initData.
                e.printStackTrace();
                if (SR_Graph.isRefreshing()) {
                    SR_Graph.setRefreshing(false);
                }
            }
        } else {
            if (SR_Graph.isRefreshing()) {
                SR_Graph.setRefreshing(false);
            }
        }
    }



    // Drops a leading status "1" entry, then keeps only entries whose status differs from the previous one
    public ArrayList<InternetLogChartModel> noConsecutiveDups(ArrayList<InternetLogChartModel> vect) {

        ArrayList<InternetLogChartModel> newvect = new ArrayList<>();

        int i = 0;
        // Only the first entry is checked, and only once. Example: statuses 1,1,0,0,1 become
        // 1,0,0,1 after the removal and are kept as 1,0,1. Statuses 0,0,1,1,0 are kept as 0,1,0.
        if (vect.get(i).getStatus().equals("1")) {
            // The removal changes the caller's list, so for lastOfflineTimeList the leading entry
            // is gone from the shared list too. A list holding a single "1" entry becomes empty
            // here and the get below throws.
            vect.remove(i);
        }
        newvect.add(vect.get(i));

        for (i = 1; i < vect.size(); i++) {
            if (!vect.get(i - 1).getStatus().equals(vect.get(i).getStatus())) {
                newvect.add(vect.get(i));
            }
        }
        return newvect;
    }
}
