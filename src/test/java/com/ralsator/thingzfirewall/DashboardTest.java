/*
 * Checks the dashboard against the appliance's data. Before each test, a new appliance and
 * AppDriver pair the app and open a loaded dashboard; the appliance stops after each test. Tests
 * read the appliance's state map to get expected values, and the refresh test edits that state in
 * place, then checks that the app shows the change. Screens the dashboard opens are checked
 * through their started intents rather than opened.
 */
package com.ralsator.thingzfirewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.ralsator.thingzfirewall.activity.AIThreatActivity;
import com.ralsator.thingzfirewall.activity.AdBlockActivity;
import com.ralsator.thingzfirewall.activity.AlarmsActivity;
import com.ralsator.thingzfirewall.activity.DashboardActivity;
import com.ralsator.thingzfirewall.activity.NetworkDevicesActivity;
import com.ralsator.thingzfirewall.activity.VpnSetupActivity;
import com.ralsator.thingzfirewall.activity.settings.SettingsActivity;
import com.ralsator.thingzfirewall.fragments.BarChartGraphFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Job 4: the dashboard filled from the stand-in appliance, its refresh, its ways out. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private StandInAppliance appliance;
    private AppDriver app;
    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        appliance = StandInAppliance.start();
        app = new AppDriver();
        dashboard = app.startPaired();
    }

    @After
    public void tearDown() throws Exception {
        appliance.stop();
    }

    /**
     * getChildAt indexes the attached rows, so the position must be a row on screen. Each row is
     * expected to hold an arc_progress view.
     */
    private int arc(int list, int position) {
        RecyclerView rv = dashboard.findViewById(list);
        return ((ArcProgress) rv.getChildAt(position).findViewById(R.id.arc_progress)).getProgress();
    }

    @SuppressWarnings("unchecked")
    private List<Object> rows(String name) throws Exception {
        // The lists are returned as they are, so the refresh test can change what the appliance
        // serves by editing them.
        return (List<Object>) appliance.state().get(name);
    }

    @Test
    public void showsTheAppliancesCountsGraphsHardwareAndSendsTheToken() throws Exception {
        // The counts list shows alarms at position 0 and threats at position 2.
        assertEquals(rows("alarms").size(), arc(R.id.rv_counts, 0));
        assertEquals(rows("threats").size(), arc(R.id.rv_counts, 2));
        ViewPager graphs = dashboard.findViewById(R.id.VP_Graph);
        assertEquals(3, graphs.getAdapter().getCount());
        assertTrue(graphs.isShown());
        assertEquals(23, arc(R.id.rv_hardware_specs, 0));   // cpu "23%"
        assertEquals(48, arc(R.id.rv_hardware_specs, 3));   // temperature "48.5"
        // Pairing at start must have registered exactly one token with the appliance, and the app
        // keeps that same value as tokenNotification.
        Map<String, Object> tokens = (Map<String, Object>) appliance.state().get("tokens");
        assertEquals(1, tokens.size());
        assertEquals(tokens.values().iterator().next(), app.prefs().getString("tokenNotification", ""));
        // The ad-block flag is stored as the string "1", not as a boolean.
        assertEquals("1", app.prefs().getString(dashboard.getString(R.string.is_adblock), ""));
    }

    @Test
    public void pullToRefreshShowsWhatChangedOnTheAppliance() throws Exception {
        // Removing five alarms means the refreshed tile must show a count five lower than at
        // start.
        rows("alarms").subList(0, 5).clear();
        rows("traffic").subList(10, rows("traffic").size()).clear(); // the day so far: ten hours
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.SR_Graph);
        // The refresh listener is a private field, and setRefreshing(true) only shows the spinner
        // without calling it. The test therefore takes the listener by reflection and calls
        // onRefresh itself, as a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        app.settle();
        assertEquals(rows("alarms").size(), arc(R.id.rv_counts, 0));
        // The bar chart is read through a static field of the fragment. Its first data set has one
        // bar per traffic row, ten after the trim.
        assertEquals(10, BarChartGraphFragment.barChart.getBarData().getDataSetByIndex(0).getValues().size());
        // The spinner must be cleared once the reload has finished.
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void tilesAndGridItemsOpenTheirScreens() {
        // The order matches the first three tiles of the counts list.
        Class<?>[] tiles = {AlarmsActivity.class, NetworkDevicesActivity.class, AIThreatActivity.class};
        RecyclerView counts = dashboard.findViewById(R.id.rv_counts);
        for (int i = 0; i < tiles.length; i++) {
            counts.getChildAt(i).performClick();
            // The intent is taken straight from the queue, so the tapped screen is never opened
            // and the dashboard stays current for the next click.
            Intent started = shadowOf(app.app).getNextStartedActivity();
            assertEquals(tiles[i].getName(), started.getComponent().getClassName());
            // The extra is compared as a string, because the tiles send "false" as text.
            assertEquals("false", started.getStringExtra("notification"));
        }
        ((RecyclerView) dashboard.findViewById(R.id.rv_monitoring)).getChildAt(2).performClick();
        Intent adult = shadowOf(app.app).getNextStartedActivity();
        assertEquals(AdBlockActivity.class.getName(), adult.getComponent().getClassName());
        assertEquals("/adult", adult.getStringExtra("apiCall"));
        ((RecyclerView) dashboard.findViewById(R.id.rv_security)).getChildAt(4).performClick();
        assertEquals(VpnSetupActivity.class.getName(),
                shadowOf(app.app).getNextStartedActivity().getComponent().getClassName());
        app.tap(R.id.IV_Settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAtTheTopAsksBeforeExiting() {
        // At the top of the stack, back shows a confirmation instead of finishing. Pressing its
        // positive button finishes the dashboard.
        dashboard.onBackPressed();
        assertTrue(app.screenText().contains("Are you sure you want to Exit."));
        app.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void theDashboardAndItsGraphsShowTheSameAfterThePhoneIsTurned() {
        // rotate() returns the text shown before the turn, after all pending and delayed work has
        // run, so the two texts compare like for like.
        String before = app.rotate();
        assertEquals(before, app.screenText());
        dashboard = (DashboardActivity) app.current;
        ViewPager graphs = dashboard.findViewById(R.id.VP_Graph);
        // Each of the three graph pages is shown and settled after the recreation, so any page
        // that fails to load would throw here. The hardware arc is then checked again.
        for (int page = 0; page < 3; page++) {
            graphs.setCurrentItem(page);
            app.settle();
        }
        assertEquals(23, arc(R.id.rv_hardware_specs, 0));
    }
}
