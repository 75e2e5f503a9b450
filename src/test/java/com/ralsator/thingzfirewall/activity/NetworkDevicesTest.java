/*
 * Tests the device list and the screens reached from it: set-up, network flows, and the
 * availability log under Settings. Each test uses a fresh appliance from DeviceScreens. Lists load
 * 20 rows at first and grow when scrolled to the end. Rows are selected with a long click followed
 * by plain clicks, and every delete or clear is confirmed and answered through dialogs read by
 * dialogText. Some tests restart the appliance with an edited sample state to get long, short or
 * empty logs.
 */
package com.ralsator.thingzfirewall.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralsator.thingzfirewall.R;
import com.suke.widget.SwitchButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the device list, a device's set-up and flows, and the availability log, on the stand-in appliance. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDevicesTest extends DeviceScreens {

    @Test
    public void devicesTileListsPagesAndOpensADevicesSetUp() throws Exception {
        openDevices("Devices");
        // The list first loads 20 rows, and scrolling to the end fetches the remaining 2 of 22.
        assertEquals(20, rows(R.id.RV_Devices));
        scrollToEnd(R.id.RV_Devices);
        assertEquals(22, rows(R.id.RV_Devices));
        openSetUp(2);
        assertTrue(d.screenText().contains("Kids-iPad | Type | Phone | IP Address | 192.168.1.31 | MAC Address | 8c:85:90:4e:d2:17"));
        // The set-up screen lists three controls for this device.
        assertEquals(3, rows(R.id.RV_DeviceControl));
    }

    @Test
    public void setUpRenamesAndSetsPrivateModeAndControls() throws Exception {
        openDevices("Devices");
        Activity list = d.current;
        openSetUp(2);
        // TV_Edit toggles editing: the first tap opens the fields and the second saves them.
        d.tap(R.id.TV_Edit);
        ((EditText) d.find(R.id.ET_DeviceName)).setText("Kids Tablet");
        ((Spinner) d.find(R.id.SP_DeviceType)).setSelection(1);
        d.tap(R.id.TV_Edit);
        d.settle();
        assertTrue(d.screenText().contains("Edit | Name | Kids Tablet | Type | Laptop / PC"));
        ((SwitchButton) d.find(R.id.sb_private_user)).toggle();
        assertTrue(dialogText().contains("your device profile will be deleted"));
        press(BUTTON_POSITIVE);
        d.settle();
        assertTrue(dialogText().contains("Private device mode activated for Kids Tablet. Its device profile has been deleted."));
        press(BUTTON_POSITIVE);
        tapText("Adult");
        press(BUTTON_POSITIVE); // unblock
        d.settle();
        TextView adult = row(R.id.RV_DeviceControl, 2).findViewById(R.id.TV_DeviceName);
        // After unblocking, the Adult control's name is drawn in textColor.
        assertEquals(ContextCompat.getColor(d.app, R.color.textColor), adult.getCurrentTextColor());
        tapText("Ad block");
        assertTrue(dialogText().contains("Please first disable Ad block from Home Screen."));
        // With current back on the list, row 2 shows the new name, so the list picked up the
        // rename.
        d.current = list;
        assertEquals("Kids Tablet", ((TextView) row(R.id.RV_Devices, 2).findViewById(R.id.TV_attack_title)).getText().toString());
        // a camera, which the type spinner has no entry for, is renamed and stays a camera
        openSetUp(7);
        // Only the name is edited here; the type spinner is left untouched.
        d.tap(R.id.TV_Edit);
        ((EditText) d.find(R.id.ET_DeviceName)).setText("Porch-Cam");
        d.tap(R.id.TV_Edit);
        d.settle();
        assertTrue(d.screenText().contains("Porch-Cam | Type | Camera"));
    }

    @Test
    public void aRowTapOpensChildrenBehaviourOrPicksARuleTarget() throws Exception {
        Activity dashboard = d.startPaired();
        open("Children Behaviour");
        // Reached from Children Behaviour, a row tap opens ChildBehaviourActivity for that device
        // instead of its set-up.
        openSetUp(2);
        assertTrue(d.current instanceof ChildBehaviourActivity);
        assertTrue(d.screenText().contains("Kids-iPad"));
        d.current = dashboard;
        open("Security Policies");
        d.tap(R.id.FB_AddRule);
        // Tapping the rule dialog's address field opens the device list to pick a target from.
        top().findViewById(R.id.TV_IpAddress).performClick();
        d.follow();
        d.settle();
        Activity devices = d.current;
        // Picking row 3 finishes the list and writes the device's name into
        // SecurityPoliciesActivity's static TV_IpAddress.
        row(R.id.RV_Devices, 3).findViewById(R.id.CL_main).performClick();
        assertTrue(devices.isFinishing());
        assertEquals("Emma-Laptop", SecurityPoliciesActivity.TV_IpAddress.getText().toString());
    }

    @Test
    public void selectedRowsAreRemovedAndClearAllEmptiesTheList() throws Exception {
        openDevices("Devices");
        // Rows 1 and 3 are selected.
        row(R.id.RV_Devices, 1).findViewById(R.id.CL_main).performLongClick();
        row(R.id.RV_Devices, 3).findViewById(R.id.CL_main).performClick();
        assertEquals("2 Selected", ((TextView) d.find(R.id.TV_selected_count)).getText().toString());
        d.tap(R.id.FB_delete);
        press(BUTTON_POSITIVE);
        d.settle();
        assertTrue(dialogText().contains("2 devices removed"));
        press(BUTTON_POSITIVE);
        assertFalse(d.screenText().contains("Moms-Galaxy-S23"));
        // The 22 rows minus the 2 removed leave 20.
        assertEquals(20, rows(R.id.RV_Devices));
        d.tap(R.id.clearAllDevices);
        // Clear all sits in the overflow menu and is picked by its text.
        tapText("Clear all");
        press(BUTTON_POSITIVE);
        d.settle();
        assertTrue(d.find(R.id.CV_no_item_found).isShown());
    }

    @Test
    public void selectingEveryLoadedRowWhileMorePagesRemainDeletesOnlyThoseRows() throws Exception {
        openDevices("Devices");
        row(R.id.RV_Devices, 0).findViewById(R.id.CL_main).performLongClick();
        d.tap(R.id.TV_select_all);
        d.tap(R.id.FB_delete);
        press(BUTTON_POSITIVE);
        d.settle();
        // Select all covers only the 20 loaded rows, so 2 of the 22 remain.
        assertTrue(dialogText().contains("20 devices removed"));
        press(BUTTON_POSITIVE);
        assertEquals(2, rows(R.id.RV_Devices));
    }

    @Test
    public void anUnreachableApplianceShowsTheEmptyViewAndNoWifiTheDialog() throws Exception {
        d.startPaired();
        appliance.stop();
        // With the appliance stopped, the list opens on its empty view.
        open("Devices");
        assertTrue(d.find(R.id.CV_no_item_found).isShown());
        // With wifi off as well, a refresh shows a "Connection failed" dialog instead.
        d.wifi(false);
        d.tap(R.id.IV_Refresh);
        assertTrue(dialogText().contains("Connection failed"));
    }

    @Test
    public void flowsOfADeviceShowAndPageOnScroll() throws Exception {
        restart(state -> {
            JSONArray flows = new JSONArray();
            // The 25 flows for device 0 are at minutes 10 to 34, which makes a first page of 20
            // and a second page of 5.
            for (int i = 0; i < 25; i++) {
                flows.put(new JSONObject().put("time", "2025-12-14 10:" + (10 + i) + ":00").put("destination", "site" + i + ".example")
                        .put("up", "0.1 Mbps").put("down", "0.2 Mbps").put("type", "TCP"));
            }
            state.getJSONArray("devices").getJSONObject(0).put("flows", flows);
        });
        openDevices("Devices");
        openSetUp(0);
        open("Network Flows");
        assertEquals(20, rows(R.id.RV_DeviceSetUp));
        // A flow's info opens a details dialog, which is closed with iv_close before the list is
        // scrolled.
        row(R.id.RV_DeviceSetUp, 0).findViewById(R.id.LL_Info).performClick();
        assertTrue(dialogText().contains("2025-12-14 10:10:00 | Address | site0.example | Upload | 0.1 Mbps | Download | 0.2 Mbps"));
        top().findViewById(R.id.iv_close).performClick();
        scrollToEnd(R.id.RV_DeviceSetUp);
        assertEquals(25, rows(R.id.RV_DeviceSetUp));
    }

    @Test
    public void availabilityLogFromSettingsListsStatusChanges() throws Exception {
        d.startPaired();
        // Availability Status is reached from Settings, and the settings screen is kept so it can
        // be reopened after each restart.
        d.tap(R.id.IV_Settings);
        d.follow();
        d.settle();
        Activity settings = d.current;
        open("Availability Status");
        d.show("availability");
        assertTrue(d.screenText().contains("24 Hours | Time | Status | 03:00:00 AM | Disconnected | 03:04:00 AM | Connected | 02:00:00 PM | Disconnected"));
        // Four rows, one per status change in the log.
        assertEquals(4, rows(R.id.RV_Availability_Time));
        row(R.id.RV_Availability_Time, 0).performClick(); // highlights the outage on the chart
        // a log of one entry, as on an appliance just started
        restart(state -> state.put("internet_log", new JSONArray("[{\"time\":\"12:00:00 AM\",\"status\":\"1\"}]")));
        // restart replaced the appliance, so the screen is opened again from Settings to fetch the
        // new log.
        d.current = settings;
        open("Availability Status");
        // With a single entry the screen must still open and show its header.
        assertTrue(d.screenText().contains("24 Hours"));
        // an empty log, as before the first check
        restart(state -> state.put("internet_log", new JSONArray()));
        d.current = settings;
        open("Availability Status");
        // With an empty log the screen must still open and show its header.
        assertTrue(d.screenText().contains("24 Hours"));
    }

    /** Turns the phone on the screen just opened, which then shows what it showed. */
    private void turn() {
        String before = d.rotate();
        // The activity's class name is the failure message, so a mismatch names the screen that
        // changed.
        assertEquals(d.current.getClass().getSimpleName(), before, d.screenText());
    }

    @Test
    public void theDeviceScreensShowTheSameAfterThePhoneIsTurned() throws Exception {
        openDevices("Devices");
        turn();
        openSetUp(2);
        turn();
        open("Network Flows");
        turn();
        // A new paired dashboard is started to reach Settings again.
        d.startPaired();
        d.tap(R.id.IV_Settings);
        d.follow();
        d.settle();
        open("Availability Status");
        turn();
    }
}
