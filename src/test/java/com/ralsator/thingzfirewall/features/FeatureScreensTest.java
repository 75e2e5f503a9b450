/*
 * Checks that the feature switches, the children's behaviour screens, the topology views and the
 * firewall, DHCP and threshold settings reach the appliance and stay in step with it. Each test
 * starts a paired app on the dashboard, opens screens through its grid tiles, an Intent or a
 * settings item, and flips SwitchButtons with real touch events so the widget's own tap handling
 * runs. Results are checked in three places: the switch, the app's prefs keys such as is_adblock,
 * and the dashboard's status dots. restart relaunches the dashboard to show the prefs are refilled
 * from the appliance. setUp starts an appliance with default state; a test needing another state
 * stops it and starts one from a file.
 */
package com.ralsator.thingzfirewall.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.ralsator.thingzfirewall.AdultActivity;
import com.ralsator.thingzfirewall.AppDriver;
import com.ralsator.thingzfirewall.GamblingActivity;
import com.ralsator.thingzfirewall.GamingActivity;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.SafeSearchActivity;
import com.ralsator.thingzfirewall.SocialMediaActivity;
import com.ralsator.thingzfirewall.StandInAppliance;
import com.ralsator.thingzfirewall.VpnActivity;
import com.ralsator.thingzfirewall.activity.DHCPModeActivity;
import com.ralsator.thingzfirewall.activity.DashboardActivity;
import com.ralsator.thingzfirewall.activity.DeviceTopologyActivity;
import com.ralsator.thingzfirewall.activity.VpnSetupActivity;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Feature switches (dashboard tiles and the single-feature screens), children behaviour, the
 * topology views, and the firewall mode, DHCP mode and traffic threshold settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureScreensTest {
    /**
     * Replaced during tests that need another state or a dropped connection; tearDown stops
     * whichever one is current.
     */
    private StandInAppliance appliance;
    private AppDriver app;
    /**
     * Set by startPaired in each test; tile, settings and dot read it, so those helpers must not
     * run before it is set.
     */
    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        // a fresh process: no appliance address known yet
        appliance = StandInAppliance.start();
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        appliance.stop();
    }

    /** Taps a dashboard grid item and opens the screen it starts. */
    private Activity tile(int grid, int position) {
        // Another screen may be current after an earlier step, so the dashboard is made current
        // before its grid is tapped.
        app.current = dashboard;
        ((RecyclerView) dashboard.findViewById(grid)).findViewHolderForAdapterPosition(position).itemView.performClick();
        app.follow();
        // Lets the new screen's first request and its reply finish before the caller reads it.
        app.settle();
        return app.current;
    }

    /** A finger tap on the switch, then its animation and the request it sends. */
    private SwitchButton flip(int id) {
        SwitchButton button = app.find(id);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap, which goes through the
        // switch's own touch handling rather than a call to toggle.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Two rounds of one second plus a settle give the switch animation and the request it
        // sends time to finish, with the reply handled before the caller checks the switch.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            app.settle();
        }
        return button;
    }

    /** Taps the view showing text and opens the screen it starts, if any. */
    private void press(String text) {
        app.tapText(text);
        app.follow();
        app.settle();
    }

    private void settings() {
        // Makes the dashboard current so the settings icon is tapped there, whatever screen was
        // open before.
        app.current = dashboard;
        app.tap(R.id.IV_Settings);
        app.follow();
    }

    /**
     * A tile's status dot is visible while its feature is on, which the tests use to check the
     * dashboard follows each switch.
     */
    private boolean dot(int position) {
        RecyclerView grid = dashboard.findViewById(R.id.rv_monitoring);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.IV_status).getVisibility() == View.VISIBLE;
    }

    /** Starts the app again, so the prefs hold what the appliance reports in /status. */
    private void restart() {
        app.launch(DashboardActivity.class);
        // The settle lets the status reply be stored before the caller reads the prefs.
        app.settle();
    }

    @Test
    public void dashboardTilesTurnTheAppliancesFeatures() {
        dashboard = app.startPaired();
        // Monitoring tile 1 is Ad Block, on at start, so its dot shows; after it is switched off,
        // the stored flag is 0 and the dot hides.
        assertTrue(dot(1));
        tile(R.id.rv_monitoring, 1);
        assertTrue(app.screenText().startsWith("Ad Block"));
        assertFalse(flip(R.id.SB_Status).isChecked());
        assertEquals("0", app.prefs().getString("is_adblock", ""));
        assertFalse(dot(1));

        tile(R.id.rv_monitoring, 2);
        assertTrue(app.screenText().startsWith("Adult"));
        assertTrue(flip(R.id.SB_Status).isChecked());
        assertTrue(dot(2));

        // Security tile 5 switches the antivirus feature, stored under is_antivirus.
        tile(R.id.rv_security, 5);
        assertFalse(flip(R.id.SB_Status).isChecked());

        // After a restart the prefs hold what the appliance reports, so matching values show the
        // changes reached it.
        restart();
        assertEquals("0", app.prefs().getString("is_adblock", ""));
        assertEquals("1", app.prefs().getString("is_adult", ""));
        assertEquals("0", app.prefs().getString("is_antivirus", ""));
    }

    @Test
    public void eachSingleFeatureScreenTurnsItsFeature() {
        dashboard = app.startPaired();
        // Each row is screen class, switch id and prefs key; the gambling and gaming screens use
        // the same switch id, is_gaming_enable.
        Object[][] screens = {{AdultActivity.class, R.id.is_adult_enable, "is_adult"},
                {GamblingActivity.class, R.id.is_gaming_enable, "is_gambling"}, {GamingActivity.class, R.id.is_gaming_enable, "is_games"},
                {SafeSearchActivity.class, R.id.is_safe_search_enable, "is_safesearch"},
                {SocialMediaActivity.class, R.id.is_social_media_enable, "is_social"}, {VpnActivity.class, R.id.is_vpn_enable, "is_vpn"}};
        for (Object[] s : screens) {
            // was is the stored flag before the screen opens: for 0 the switch must start
            // unchecked, the flip turns it on and the key becomes 1, and the reverse for 1.
            String key = (String) s[2], was = app.prefs().getString(key, "");
            app.open(new Intent(app.app, (Class<?>) s[0]));
            assertEquals(key, was.equals("1"), ((SwitchButton) app.find((int) s[1])).isChecked());
            assertEquals(key, !was.equals("1"), flip((int) s[1]).isChecked());
            assertEquals(key, was.equals("1") ? "0" : "1", app.prefs().getString(key, ""));
        }
        restart();
        // Both switched values survive the restart; gambling starts off and VPN on, so one flip
        // each gives 1 and 0.
        assertEquals("1", app.prefs().getString("is_gambling", ""));
        assertEquals("0", app.prefs().getString("is_vpn", ""));
    }

    @Test
    public void refusedOrFailedToggleKeepsTheStoredState() throws Exception {
        // the appliance's services are stopped, so it refuses to turn features on
        Path sample = Paths.get(StandInAppliance.SAMPLE_STATE), state = Paths.get("target/dns-stopped/state.json");
        // The changed state is written under target with the appliance.p12 file copied next to it;
        // every running service status in the sample becomes stopped.
        Files.createDirectories(state.getParent());
        Files.copy(sample.resolveSibling("appliance.p12"), state.resolveSibling("appliance.p12"), StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(state, Files.readString(sample).replace("\"status\": \"running\"", "\"status\": \"stopped\""));
        // The default appliance is stopped before one is started from the changed file, so only
        // one appliance runs at a time.
        appliance.stop();
        appliance = StandInAppliance.start(state.toString());
        dashboard = app.startPaired();

        tile(R.id.rv_monitoring, 2);
        // The refused request turns the switch back off, with the appliance's reason shown as a
        // toast, the flag kept at 0 and the dot hidden.
        assertFalse(flip(R.id.SB_Status).isChecked());
        assertEquals("DNS filter is stopped, so it cannot be turned on", ShadowToast.getTextOfLatestToast());
        assertEquals("0", app.prefs().getString("is_adult", ""));
        assertFalse(dot(2));
        app.open(new Intent(app.app, GamingActivity.class));
        assertFalse(flip(R.id.is_gaming_enable).isChecked());
        assertEquals("DNS filter is stopped, so it cannot be turned on", ShadowToast.getTextOfLatestToast());
        assertEquals("0", app.prefs().getString("is_games", ""));
        // the other switch screens' switches go back too (one that is on is first turned off, which is taken)
        Object[][] screens = {{AdultActivity.class, R.id.is_adult_enable}, {GamblingActivity.class, R.id.is_gaming_enable},
                {SafeSearchActivity.class, R.id.is_safe_search_enable}, {SocialMediaActivity.class, R.id.is_social_media_enable},
                {VpnActivity.class, R.id.is_vpn_enable}, {VpnSetupActivity.class, R.id.is_vpn_enable}, {DHCPModeActivity.class, R.id.SB_Status}};
        for (Object[] s : screens) {
            app.open(new Intent(app.app, (Class<?>) s[0]));
            app.settle();
            // A switch already on is first turned off, which the appliance accepts, so the next
            // flip is always an attempt to turn it on.
            if (((SwitchButton) app.find((int) s[1])).isChecked()) {
                flip((int) s[1]);
            }
            assertFalse(s[0].toString(), flip((int) s[1]).isChecked());
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("is stopped, so it cannot be turned on"));
        }
        // The DHCP mode screen was refused like the others, so its stored flag stays 0.
        assertEquals("0", app.prefs().getString("is_dhcp_mode", ""));

        // no reply at all: the switch goes back to the stored state, with a message
        appliance.stop();
        tile(R.id.rv_security, 5);
        // Antivirus is on, so the flip tries to turn it off; with no reply the switch returns to
        // on and the screen shows a connection failure.
        assertTrue(flip(R.id.SB_Status).isChecked());
        assertTrue(app.screenText().contains("Connection failed"));

        // the appliance back: antivirus is turned off, then refused on again
        appliance = StandInAppliance.start(state.toString());
        // The first flip turns antivirus off and is accepted; the second tries to turn it on and
        // is refused, leaving the switch off.
        assertFalse(flip(R.id.SB_Status).isChecked());
        assertFalse(flip(R.id.SB_Status).isChecked());
        assertEquals("Antivirus (ClamAV) is stopped, so it cannot be turned on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWifiTheSwitchStaysAndTheScreenCloses() {
        dashboard = app.startPaired();
        app.wifi(false);
        for (int grid : new int[]{R.id.rv_monitoring, R.id.rv_security}) {
            // Position 1 of the monitoring grid is Ad Block and position 5 of the security grid is
            // antivirus; both start on.
            Activity screen = tile(grid, grid == R.id.rv_monitoring ? 1 : 5);
            // Without Wi-Fi the switch stays on and a connection-failure dialog appears, whose
            // confirm button closes the screen.
            assertTrue(flip(R.id.SB_Status).isChecked());
                assertTrue(app.screenText().contains("Connection failed"));
            app.dialogButton(DialogInterface.BUTTON_POSITIVE);
            assertTrue(screen.isFinishing());
        }
        // The failed toggle leaves the stored Ad Block flag at 1.
        assertEquals("1", app.prefs().getString("is_adblock", ""));
        // the single-feature screens only say so
        app.open(new Intent(app.app, AdultActivity.class));
        assertTrue(flip(R.id.is_adult_enable).isChecked());
        assertEquals("No internet connection. Please check your Wi-Fi and try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void childBehaviourOfADeviceItsLogAndReset() {
        dashboard = app.startPaired();
        tile(R.id.rv_monitoring, 0);
        RecyclerView devices = app.find(R.id.RV_Devices);
        // Row 2 of the device list opens that device's behaviour screen.
        devices.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity behaviour = app.follow();
        app.settle();
        // Advances the clock two seconds so delayed loading work runs before the category grid is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.show("behaviour");
        RecyclerView categories = app.find(R.id.RV_ChildBehaviour);
        assertEquals("Kids-iPad", ((TextView) app.find(R.id.TV_DeviceName)).getText().toString());
        // Six behaviour categories are listed, and the first shows a progress of 36.
        assertEquals(6, categories.getAdapter().getItemCount());
        assertEquals(36, ((ArcProgress) categories.getChildAt(0).findViewById(R.id.arc_progress)).getProgress());

        // Category 1 opens that category's visit log, listing sites with their visit counts.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        app.follow();
        app.settle();
        app.show("gaming log");
        assertTrue(app.screenText().startsWith("gaming | www.roblox.com | 152 | www.minecraft.net | 38"));

        // The log screen became current, so the behaviour screen is made current again before
        // Reset is pressed.
        app.current = behaviour;
        press("Reset");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.show("reset");
        assertEquals("Behaviour of Kids-iPad has been reset", ShadowToast.getTextOfLatestToast());
        // The same category view is read again after the reset and now shows 0.
        assertEquals(0, ((ArcProgress) categories.getChildAt(0).findViewById(R.id.arc_progress)).getProgress());
    }

    @Test
    public void physicalTopologyShowsTheAppliancesDevicesAsAGraphAndATree() throws Exception {
        // the doorbell's type is empty on the appliance; the graph still shows it
        ((List<Map<String, Object>>) appliance.state().get("devices")).get(21).put("type", "");
        dashboard = app.startPaired();
        tile(R.id.rv_monitoring, 4);
        // The graph text begins with the internet and router nodes, then lists each device with
        // its address, the doorbell last.
        assertTrue(app.screenText().startsWith("Physical Topology | Internet | Router | 192.168.1.1 | Dads-iPhone | 192.168.1.21 | "));
        assertTrue(app.screenText().contains("| Kids-iPad | 192.168.1.31 |") && app.screenText().endsWith("| Doorbell | 192.168.1.52"));

        // the device is renamed (a name with dots); leaving the graph fetches the appliance's
        // topology, which the graph shows the next time it is built, as does the tree
        tile(R.id.rv_counts, 1);
        ((RecyclerView) app.find(R.id.RV_Devices)).findViewHolderForAdapterPosition(2).itemView.performClick();
        app.follow();
        app.tap(R.id.TV_Edit);
        ((EditText) app.find(R.id.ET_DeviceName)).setText("Toms-iPad.local");
        app.tap(R.id.TV_Edit);
        app.settle();
        tile(R.id.rv_monitoring, 4);
        // Leaving the graph through the back view triggers the topology fetch, so the graph opened
        // afterwards shows the new name.
        app.tap(R.id.IV_Back);
        app.settle();
        tile(R.id.rv_monitoring, 4);
        app.show("graph");
        String graph = app.screenText();
        assertTrue(graph.contains("| Toms-iPad.local | 192.168.1.31 |") && !graph.contains("Kids-iPad"));
        app.open(new Intent(app.app, DeviceTopologyActivity.class));
        app.settle();
        app.show("tree");
        // The tree view must render the same text as the graph.
        assertEquals(graph, app.screenText());
    }

    @Test
    public void firewallModeChangesOnlyWhenConfirmed() {
        dashboard = app.startPaired();
        settings();
        press("Firewall Mode");
        // Tapping the mode switch only asks for confirmation; Cancel leaves the stored mode at
        // wifi.
        app.tap(R.id.SB_Status);
        assertTrue(app.screenText().contains("Change firewall mode to DHCP."));
        app.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("wifi", app.prefs().getString("firewall_mode", ""));
        // Cancel put the toggle back on Wi-Fi, so the next tap asks for DHCP again
        app.tap(R.id.SB_Status);
        assertTrue(app.screenText().contains("Change firewall mode to DHCP."));
        app.dialogButton(DialogInterface.BUTTON_POSITIVE);
        app.settle();
        app.show("dhcp");
        assertTrue(app.screenText().contains("Firewall is on DHCP Mode"));
        // Confirming stores dhcp and shows the DHCP mode message.
        assertEquals("dhcp", app.prefs().getString("firewall_mode", ""));
        // its Ok ends the process; a new start reads the mode from the appliance
        app.launch(DashboardActivity.class);
        app.settle();
        assertEquals("dhcp", app.prefs().getString("firewall_mode", ""));
    }

    @Test
    public void dhcpModeSwitchTurnsTheAppliancesDhcpServer() {
        dashboard = app.startPaired();
        settings();
        press("DHCP Mode");
        // The DHCP server starts on, so the first flip turns it off and stores 0.
        assertTrue(((SwitchButton) app.find(R.id.SB_Status)).isChecked());
        assertFalse(flip(R.id.SB_Status).isChecked());
        assertEquals("0", app.prefs().getString("is_dhcp_mode", ""));

        // without Wi-Fi it only says so, and its button closes the screen
        app.wifi(false);
        // Without Wi-Fi the flip only brings up the connection-failure dialog; the stored flag
        // stays 0.
        flip(R.id.SB_Status);
        assertTrue(app.screenText().contains("Connection failed"));
        app.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.current.isFinishing());
        assertEquals("0", app.prefs().getString("is_dhcp_mode", ""));
    }

    @Test
    public void trafficThresholdsAreShownAndEdited() {
        dashboard = app.startPaired();
        settings();
        press("Firewall Traffic Threshold");
        app.show("thresholds");
        assertEquals("Traffic Threshold | DDoS Attack | 123456 | BOT Attack | 123456 | Scanning Attack | 123456 | Others | 123456",
                app.screenText());
        ((ListView) app.find(R.id.LV_traffic_threshold)).getChildAt(1).findViewById(R.id.imageButton).performClick();
        app.settle();
        assertTrue(app.screenText().endsWith("[dialog] | BOT Attack | Current threshold:  | 123456 | Update"));
        // Saving an empty field sets the Required error and sends nothing, so the list is
        // unchanged.
        app.tap(R.id.btnSave);
        assertEquals("Required", ((EditText) app.find(R.id.dialog_maximum_threshold)).getError().toString());
        ((EditText) app.find(R.id.dialog_maximum_threshold)).setText("5000");
        // A valid value updates only the BOT Attack row; the other three keep their value.
        app.tap(R.id.btnSave);
        assertEquals("Traffic Threshold | DDoS Attack | 123456 | BOT Attack | 5000 | Scanning Attack | 123456 | Others | 123456",
                app.screenText());
    }

    @Test
    public void theScreensShowTheSameAfterThePhoneIsTurned() {
        dashboard = app.startPaired();
        // Each entry opens one screen; the device entry goes on from the device list to a device's
        // behaviour screen.
        List<Runnable> screens = new ArrayList<>(List.of(() -> tile(R.id.rv_monitoring, 1), () -> tile(R.id.rv_security, 5), () -> {
            tile(R.id.rv_monitoring, 0);
            ((RecyclerView) app.find(R.id.RV_Devices)).findViewHolderForAdapterPosition(2).itemView.performClick();
            app.follow();
        }));
        for (Class<?> single : new Class<?>[] {AdultActivity.class, GamblingActivity.class, GamingActivity.class,
                SafeSearchActivity.class, SocialMediaActivity.class, VpnActivity.class}) {
            // single is a fresh variable each iteration, so every lambda opens its own class.
            screens.add(() -> app.open(new Intent(app.app, single)));
        }
        for (String item : new String[] {"Firewall Mode", "DHCP Mode", "Firewall Traffic Threshold"}) {
            // Each settings entry reopens the settings screen before pressing its item, since the
            // previous screen is not the settings one.
            screens.add(() -> {
                settings();
                press(item);
            });
        }
        // Every screen is opened, settled and turned, and must show the same text as before; the
        // class name is the failure message.
        for (Runnable open : screens) {
            open.run();
            app.settle();
            String before = app.rotate();
            assertEquals(app.current.getClass().getSimpleName(), before, app.screenText());
        }
    }
}
