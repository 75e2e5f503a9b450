/*
 * Drives the app under Robolectric against an appliance started from a JSON state file, checking
 * the security policy list, the open-port views, VPN set-up and the settings screens from tap to
 * stored result. Every test goes through open, which starts the appliance and a paired app, then
 * taps a security-grid tile or a view and returns the screen that tap started. Replies arrive
 * asynchronously, so checks go through await and awaitNotification, which settle the main looper
 * repeatedly until the expected text or notification title shows. Several tests also edit the
 * appliance's live state map between steps and then refresh, so the app has to fetch again to see
 * the change.
 */
package com.ralsator.thingzfirewall.activity;

import static com.ralsator.thingzfirewall.StandInAppliance.SAMPLE_STATE;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsator.thingzfirewall.AppDriver;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.StandInAppliance;
import com.ralsator.thingzfirewall.fragments.ExternalPortFragment;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The dashboard's Network Security grid (security policies, open ports, VPN set-up) and its
 * settings icon (reset, firmware updates, logs, services, Wi-Fi).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSecurityAndSettingsTest {
    /**
     * Assigned only in open, so every test must call open before tearDown stops it.
     */
    private StandInAppliance appliance;
    private AppDriver app;

    /**
     * Runs before each test, so no AppDriver or static value carries over from the previous test's
     * screens.
     */
    @Before
    public void setUp() {
        // a fresh process: the app keeps these in statics
        OpenPortsActivity.externalIP = "";
        app = new AppDriver();
    }

    /**
     * Stops the appliance this test started, so the next test's open can start one from its own
     * state file.
     */
    @After
    public void tearDown() throws Exception {
        appliance.stop();
    }

    /** Starts the appliance (from a state file) and the app; taps a tile of the security grid (0-5) or a view. */
    private Activity open(String state, int view) throws Exception {
        // The appliance is started before the app so the paired start and the first screen's
        // requests get replies.
        appliance = StandInAppliance.start(state);
        app.startPaired();
        // Grid positions are small (0 to 5) while generated R.id values are large, so one int can
        // carry either; for example 2 taps the policies tile, and R.id.IV_Settings falls through
        // to the plain tap.
        if (view < 6) {
            row(R.id.rv_security, view, false);
        } else {
            app.tap(view);
        }
        // Returns the screen the tap started; tests keep it to come back to after following child
        // screens.
        return app.follow();
    }

    /** Taps a text of a screen; opens what that starts (null: nothing). */
    private Activity tapText(Activity screen, String text) {
        // tapText acts on app.current, so the caller's screen is made current first; this lets a
        // test return to the settings screen after following one of its child screens.
        app.current = screen;
        app.tapText(text);
        return app.follow();
    }

    /** Taps (or long-presses) a row of a list, laid out tall enough to hold every row. */
    private void row(int list, int position, boolean longPress) {
        RecyclerView rv = app.find(list);
        // No real layout pass happens here, so the list is measured 1080 px wide with up to 9000
        // px of height and laid out; a RecyclerView only creates holders for rows that fit, so
        // without the tall measure a lower position would have no holder and the lookup would
        // throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        // Rows that contain a CL_main child take their clicks there; any other row is clicked on
        // its item view itself.
        View card = item.findViewById(R.id.CL_main) == null ? item : item.findViewById(R.id.CL_main);
        // performClick and performLongClick return true only when a listener handled the event, so
        // a row without a click handler fails here rather than silently doing nothing.
        assertTrue(longPress ? card.performLongClick() : card.performClick());
        // Lets the request the tap sent, and its reply, finish before the caller checks the
        // screen.
        app.settle();
    }

    /** Chooses "Clear all" in the overflow menu and confirms. */
    private void clearAll(int menu) {
        // The overflow menu shows as a popup window; its content tree is searched for the ListView
        // and item 0 of it is clicked, then the confirmation dialog is accepted.
        app.tap(menu);
        ((ListView) in(shadowOf(app.app).getLatestPopupWindow().getContentView(), v -> v instanceof ListView)).performItemClick(null, 0, 0);
        app.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** The first view of a tree that matches. */
    private static View in(View v, Predicate<View> match) {
        // Depth-first: the loop only goes into children while the view itself does not match and
        // is a ViewGroup, and returns the first child subtree that yields a match; for a popup
        // whose root holds a ListView, the ListView is found through the first child.
        for (int i = 0; !match.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = in(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        // A matching view returns itself without visiting its children; when neither it nor any
        // descendant matches, null is returned.
        return match.test(v) ? v : null;
    }

    /** Lets replies arrive until the screen shows text, or no longer shows it (or fails saying what it shows). */
    private void await(String text, boolean shown) {
        // At most 50 settle rounds, stopping as soon as the presence of text equals shown; text
        // already in the wanted state costs no rounds.
        for (int i = 0; i < 50 && app.screenText().contains(text) != shown; i++) {
            app.settle();
        }
        // The current screen text is the assertion message, so a failure shows what the screen
        // held instead of only true and false.
        assertEquals(app.screenText(), shown, app.screenText().contains(text));
    }

    private void await(String text) {
        await(text, true);
    }

    /** Lets replies arrive until the reset/update notification has a title. */
    private Notification awaitNotification(String title) {
        Notification n = null;
        // Polls the notification posted under id 73738 for up to 60 settle rounds until its title
        // equals the wanted one; contentEquals compares the String with the CharSequence extra.
        for (int i = 0; i < 60 && (n == null || !title.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))); i++) {
            app.settle();
            n = shadowOf(app.app.getSystemService(NotificationManager.class)).getNotification(73738);
        }
        // String.valueOf turns a missing title into the text null, so the assertion reports it
        // instead of throwing.
        assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        return n;
    }

    @Test
    public void addsARuleWithItsTargetAndDevice() throws Exception {
        Activity rules = open(SAMPLE_STATE, 2);
        await("Kids-iPad | www.tiktok.com | No TikTok on school nights");
        app.tap(R.id.FB_AddRule);
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.btnSave).performClick();
        // Saving with no target set only puts an error on the target field, and the dialog stays
        // open for the steps below.
        assertNotNull(((TextView) add.findViewById(R.id.set_a_target)).getError());

        // Picks a domain target: the target view opens a chooser, the domain option is chosen, a
        // name typed and saved.
        add.findViewById(R.id.set_a_target).performClick();
        app.follow();
        app.tap(R.id.TV_Domains);
        ((TextView) app.find(R.id.ET_RuleName)).setText("example.com");
        app.tap(R.id.btnSave);
        // The device chooser loads its list from the appliance, hence the settle before row 1 is
        // tapped; choosing a device closes the chooser.
        add.findViewById(R.id.TV_IpAddress).performClick();
        app.follow();
        app.settle();
        row(R.id.RV_Devices, 1, false);
        assertTrue(app.current.isFinishing());
        // follow had made the chooser current; the rules screen is made current again so later
        // awaits read its text.
        app.current = rules;
        ((TextView) add.findViewById(R.id.rule_message)).setText("Homework & chores first");
        add.findViewById(R.id.btnSave).performClick();
        await("Security Policies | Moms-Galaxy-S23 | example.com | Homework & chores first | Kids-iPad");
        // A refresh reloads the list from the appliance, so seeing the rule again shows it was
        // stored there and not only added to the local list.
        app.tap(R.id.IV_Refresh);
        await("Security Policies | Moms-Galaxy-S23 | example.com | Homework & chores first | Kids-iPad");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deletesSelectedRulesThenClearsAll() throws Exception {
        open(SAMPLE_STATE, 2);
        await("PS5-Console");
        // The long press starts selection with row 0 selected; two taps on row 1 select and then
        // deselect it, and row 2 is added, giving two selected rows.
        row(R.id.RV_Rules, 0, true);
        row(R.id.RV_Rules, 1, false);
        row(R.id.RV_Rules, 1, false);
        row(R.id.RV_Rules, 2, false);
        await("2 Selected");
        app.tap(R.id.FB_delete);
        app.dialogButton(DialogInterface.BUTTON_POSITIVE);
        await("Security Policies | Front-Door-Cam | 45.155.205.23");
        // The row checked for here belonged to a deleted rule, so it must be gone after the
        // delete.
        await("PS5-Console", false);

        // every row of a first page selected while a second page is on the appliance: only those go
        List<Map<String, Object>> rules = (List<Map<String, Object>>) appliance.state().get("rules");
        // Twenty copies of the first rule, each with a new id (100 to 119) and its own device
        // name, are inserted at the front; since each goes in at index 0 they end up as ids 119
        // down to 100 ahead of the old rules.
        for (long i = 0; i < 20; i++) {
            Map<String, Object> rule = new HashMap<>(rules.get(0));
            rule.put("rule_id", 100 + i);
            rule.put("device_name", "Guest-" + i);
            rules.add(0, rule);
        }
        app.tap(R.id.IV_Refresh);
        ((RecyclerView) app.find(R.id.RV_Rules)).getChildAt(0).findViewById(R.id.CL_main).performLongClick();
        app.tap(R.id.TV_select_all);
        await("20 Selected");
        app.tap(R.id.FB_delete);
        app.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The older rules are still on the screen afterwards, so only the loaded page's 20 were
        // deleted.
        await("Security Policies | Front-Door-Cam | 45.155.205.23");
        // Clear all removes every remaining rule, leaving the empty-list text.
        clearAll(R.id.clearAllPolicies);
        await("No item found");
    }

    @Test
    public void openPortsPerDeviceAndExternal() throws Exception {
        open(SAMPLE_STATE, 3);
        await("Living-Room-TV | Front-Door-Cam | Hue-Bridge | Sonos-Speaker | NAS-Storage");
        // Tapping a device row expands it to show its open ports; tapping the same row again
        // collapses it.
        row(R.id.RV_Internal_Port, 0, false);
        await("Living-Room-TV | 192.168.1.40 | 2025-12-14 06:00:12 | 8008 | Chromecast HTTP | 8009");
        row(R.id.RV_Internal_Port, 0, false);
        await("Chromecast HTTP", false);
        // Switching to the external tab shows the appliance's public address with its open ports.
        app.tap(R.id.RB_External);
        await("External IP | 81.23.145.67 | 1194 | OpenVPN server (UDP) | 443 | HTTPS remote management");

        // "Clear all" reloads the screen
        clearAll(R.id.clearAllPorts);
        // Clear all finishes the port screen and starts a fresh one, which fetches the external
        // ports again.
        assertTrue(app.current.isFinishing());
        assertEquals(OpenPortsActivity.class, app.follow().getClass());
        await("External IP | 81.23.145.67 | 1194");
    }

    @Test
    public void externalAddressShowsWhenNoPortIsOpen() throws Exception {
        // The modified state goes into a temp directory with the appliance.p12 file copied next to
        // it, since the appliance is started from the state file's path.
        Path dir = Files.createTempDirectory("appliance");
        Files.copy(Paths.get("stubs/appliance/appliance.p12"), dir.resolve("appliance.p12"));
        Files.write(dir.resolve("state.json"), new String(Files.readAllBytes(Paths.get(SAMPLE_STATE)), "UTF-8")
                .replaceAll("(?s)\"external_ports\": \\[.*?]", "\"external_ports\": []").getBytes("UTF-8"));
        OpenPortsActivity ports = (OpenPortsActivity) open(dir.resolve("state.json").toString(), 3);
        app.tap(R.id.RB_External);
        // With no external ports the tab first shows only the empty-list text and its reload
        // option.
        await("No item found | Reload");
        // The refresh view is looked up inside the ExternalPortFragment's own view, found through
        // the fragment manager.
        ports.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ExternalPortFragment)
                .findFirst().get().getView().findViewById(R.id.IV_Refresh).performClick();
        await("External IP | 81.23.145.67 | No open external ports");
    }

    @Test
    public void vpnSwitchAddressPasswordProfileAndPortSteps() throws Exception {
        open(SAMPLE_STATE, 4);
        await("Public IP or host name | myhome.ddns.net | Edit | VPN password | Tq7vX2mK9p");
        ((SwitchButton) app.find(R.id.is_vpn_enable)).toggle(); // what a tap does
        // Moves the main looper clock on one second so delayed work posted by the toggle runs
        // before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("Loading", false);
        // The stored is_vpn flag follows the switch: turning it off stores 0.
        assertEquals("0", app.prefs().getString("is_vpn", ""));

        // The Edit view toggles editing: the first tap opens the address field, the second sends
        // the new value.
        app.tap(R.id.TV_Edit);
        ((TextView) app.find(R.id.ET_Public_IP_Name)).setText("vpn.example.org");
        app.tap(R.id.TV_Edit);
        await("Public IP or host name | vpn.example.org | Edit");
        // Resetting the password replaces the shown one, so the old value must disappear after the
        // toast.
        app.tap(R.id.reset_btn);
        await("[toast] VPN password has been reset");
        await("Tq7vX2mK9p", false);

        // Without the storage permission the first tap only requests it; the permission is granted
        // and the tap repeated.
        app.tap(R.id.download_profile);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(app.current).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap(R.id.download_profile);
        await("Vpn Profile downloaded successfully.");
        // The profile is written under the app's files directory, not external storage, and names
        // the newly saved host with port 1194.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "My Profile.ovpn").exists());
        File profile = new File(app.app.getFilesDir(), "My Profile.ovpn");
        assertThat(new String(Files.readAllBytes(profile.toPath()), "UTF-8"), containsString("remote vpn.example.org 1194\n"));

        // a refused address leaves the field open, the progress gone
        app.tap(R.id.TV_Edit);
        ((TextView) app.find(R.id.ET_Public_IP_Name)).setText("not an address!");
        app.tap(R.id.TV_Edit);
        await("Loading", false);

        // Each port-forwarding step expands when its header is tapped and collapses the one open
        // before; tapping an open step again closes it.
        app.tap(R.id.TV_configureport);
        app.follow();
        await("1 | Open your router's settings | On a phone");
        tapText(app.current, "Find port forwarding");
        await("2 | Find port forwarding | Open the page named Port Forwarding");
        await("On a phone", false);
        tapText(app.current, "Find port forwarding");
        await("Open the page", false);
    }

    @Test
    public void resetAndUpdateWaitUntilTheFirewallIsBack() throws Exception {
        // The settings icon's R.id value is far above 5, so open takes its plain-tap branch.
        open(SAMPLE_STATE, R.id.IV_Settings);
        await("Update Device Firmware (Version: 2.4.1)");
        app.tap(R.id.TV_Reset);
        app.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // the screen stays free while the firewall restarts, and asks whether it is back 2.5 s later
        awaitNotification("Firewall is rebooting.");
        // Advancing the clock 2.5 s runs the delayed check that reports the firewall as back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Notification booted = awaitNotification("Boot Successful");
        // The boot notification's tap intent targets SplashScreenActivity.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(booted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancelling clears the earlier titles, so the waits below only see notifications posted
        // by the update.
        app.app.getSystemService(NotificationManager.class).cancelAll();
        app.tap(R.id.tv_updateDevice);
        await("Version 2.5.0 is available (installed: 2.4.1). Update now?");
        app.dialogButton(DialogInterface.BUTTON_POSITIVE);
        await("[toast] Firmware 2.5.0 installed. The firewall is restarting.");
        awaitNotification("Updated Successfully");
        // Five seconds pass before the restart after the update is reported as finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitNotification("Boot Successful");
        app.tap(R.id.tv_updateDevice);
        await("The firewall is up to date (version 2.5.0).");
        // Once the firmware is current, the dialog hides its confirm button, so no update can be
        // started.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        // With Wi-Fi off, the update check shows the no-internet message instead of contacting the
        // appliance.
        app.wifi(false);
        app.tap(R.id.tv_updateDevice);
        await(app.app.getString(R.string.no_internet_connection));
    }

    @Test
    public void wifiChangeThenLogsAndServices() throws Exception {
        Activity settings = open(SAMPLE_STATE, R.id.IV_Settings);
        tapText(settings, "Wi-Fi Settings");
        await("Wi-Fi name | Home-Network | Password | sunflower2024");
        app.tap(R.id.TV_Edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        // Each row is name, password, confirmation and expected message: a short password, a
        // mismatch, a blank name, then a valid change; each message dialog is confirmed before the
        // next try.
        String[][] tries = {{"Home-5G", "moon", "moon", "Password must be at least 8 characters."},
                {"Home-5G", "moonlight2025", "moonlight2024", "Please make sure you entered same passwords."},
                {"  ", "", "", "An error has occurred."},
                {"Home-5G", "moonlight2025", "moonlight2025", "Wifi is configured Successfully."}};
        for (String[] t : tries) {
            ((TextView) edit.findViewById(R.id.dialog_wifi_name)).setText(t[0]);
            ((TextView) edit.findViewById(R.id.dialog_new_password)).setText(t[1]);
            ((TextView) edit.findViewById(R.id.dialog_confirmPassword)).setText(t[2]);
            edit.findViewById(R.id.btnSave).performClick();
            await(t[3]);
            app.dialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        await("Wi-Fi name | Home-5G | Password | moonlight2025");
        // The new password is also kept in the app's prefs under wifiPassword.
        assertEquals("moonlight2025", app.prefs().getString("wifiPassword", ""));

        tapText(settings, "Logs");
        await("kernel: Thingz Firewall 2.4.1 booted");
        RecyclerView logs = app.find(R.id.RV_Logs);
        // Only rows near the visible ones are bound, so the list is scrolled to its last row
        // before its text can appear.
        logs.scrollToPosition(logs.getAdapter().getItemCount() - 1);
        await("wifi: network Home-5G configured");
        tapText(settings, "Services");
        await("Services | Refresh | Firewall (nftables) | running | DHCP server (dnsmasq) | running");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void blockListShowsThePendingAttacks() throws Exception {
        Activity settings = open(SAMPLE_STATE, R.id.IV_Settings);
        Activity blockList = tapText(settings, "Block List");
        await("Blocklist | DDoS Attack | 103.152.118.12 | 192.168.1.40 | 2025-12-14 20:30:05 | Port Scanning | 45.155.205.23");
        // The adapter holds all 20 pending attacks, not just the rows on screen.
        assertEquals(20, ((RecyclerView) app.find(R.id.RV_Blocklist)).getAdapter().getItemCount());

        // Marking every attack in the appliance's live state with status 1 leaves nothing pending,
        // so the reopened list must be empty.
        for (Map<String, Object> attack : (List<Map<String, Object>>) appliance.state().get("attacks")) {
            attack.put("status", 1L);
        }
        // The old screen is finished so the new tap starts a fresh one that fetches the list
        // again.
        blockList.finish();
        tapText(settings, "Block List");
        app.settle();
        assertEquals(0, ((RecyclerView) app.find(R.id.RV_Blocklist)).getAdapter().getItemCount());
    }

    /** Turns the phone on the screen just opened, which then shows what it showed. */
    private Activity turn() {
        // rotate returns the text shown before the turn; the screen's class name is the failure
        // message.
        String before = app.rotate();
        assertEquals(app.current.getClass().getSimpleName(), before, app.screenText());
        return app.current;
    }

    @Test
    public void theScreensShowTheSameAfterThePhoneIsTurned() throws Exception {
        // Opens each screen in turn, rotating after it opens, with the paired dashboard restarted
        // before each grid tile.
        open(SAMPLE_STATE, 2);
        turn();
        app.tap(R.id.FB_AddRule);
        ShadowDialog.getLatestDialog().findViewById(R.id.set_a_target).performClick();
        app.follow();
        turn();
        // Tile 3 is the open-ports screen, whose external tab is also checked; tile 4 is the VPN
        // screen.
        for (int tile = 3; tile <= 4; tile++) {
            app.startPaired();
            row(R.id.rv_security, tile, false);
            app.follow();
            turn();
            if (tile == 3) {
                app.tap(R.id.RB_External);
                turn();
            }
        }
        app.startPaired();
        app.tap(R.id.IV_Settings);
        app.follow();
        Activity settings = turn();
        // Each settings item is opened from the same settings screen and turned.
        for (String item : new String[] {"Wi-Fi Settings", "Logs", "Services", "Block List"}) {
            tapText(settings, item);
            turn();
        }
    }
}
