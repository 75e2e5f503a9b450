/*
 * Tests one device's internet blocking screen, opened from the device list through that device's
 * set-up screen. Each test starts with a fresh appliance from DeviceScreens. Slots are added or
 * edited through tapAdd or a row's edit button, then the time and day pickers, then save. Each of
 * the appliance's replies comes back as a dialog that press dismisses. The master switch,
 * SB_mainToggle, turns blocking on or off for the whole device.
 */
package com.ralsator.thingzfirewall.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsator.thingzfirewall.R;
import com.suke.widget.SwitchButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 10: a device's internet blocking schedule, from its set-up screen, on the stand-in appliance. */
@RunWith(RobolectricTestRunner.class)
public class InternetBlockingTest extends DeviceScreens {
    /**
     * The three slots that row 2's device holds in the sample state, as text() joins them. Each
     * slot reads start, period, dash, end, period, then its days.
     */
    private static final String SLOTS = "09:00 | PM | - | 11:59 | PM | Mon Tue Wed Thu | 12:00 | AM | - | 06:30 | AM | Everyday | "
            + "01:00 | PM | - | 03:00 | PM | Sat Sun";

    /** Opens the blocking screen of the device at pos of the list, through its set-up screen. */
    private void openBlocking(int pos) throws ReflectiveOperationException {
        openSetUp(pos);
        open("Internet Blocking");
    }

    private SwitchButton master() {
        return d.find(R.id.SB_mainToggle);
    }

    private void tapAdd() {
        // The add button has no id used here, so it is taken as the last child of the frame that
        // holds the slot list.
        ViewGroup frame = (ViewGroup) d.find(R.id.block_time).getParent();
        frame.getChildAt(frame.getChildCount() - 1).performClick(); // the add button
        d.settle();
    }

    private void save() {
        // btnSave belongs to the add or edit dialog that is on top.
        top().findViewById(R.id.btnSave).performClick();
        d.settle();
    }

    @Test
    public void slotsOfADeviceShowAndRefresh() throws Exception {
        openDevices("Devices");
        openBlocking(2);
        d.show("blocking");
        assertTrue(d.screenText().contains("Kids-iPad | 192.168.1.31 | 8c:85:90:4e:d2:17 | " + SLOTS));
        assertTrue(master().isChecked());
        d.tap(R.id.IV_Refresh);
        d.settle();
        assertTrue(d.screenText().contains(SLOTS));
        // One row per slot.
        assertEquals(3, rows(R.id.block_time));
        // the device is gone from the appliance: a refresh shows the error view, not the progress
        ((List<?>) appliance.state().get("devices")).remove(2);
        d.tap(R.id.IV_Refresh);
        assertNull(top());
        assertTrue(d.find(R.id.CV_no_item_found).isShown());
    }

    @Test
    public void slotsAreAddedEditedSwitchedAndDeleted() throws Exception {
        openDevices("Devices");
        openBlocking(2);
        tapAdd();
        pickTime(R.id.startTime, 23, 59); // not before the end (11:59 PM)
        assertTrue(dialogText().contains("Start Time must be less than End Time."));
        press(BUTTON_POSITIVE);
        save();
        // Saving with no day picked is refused.
        assertTrue(dialogText().contains("Select at least one day to add block time."));
        press(BUTTON_POSITIVE);
        pickTime(R.id.startTime, 8, 0);
        pickTime(R.id.endTime, 10, 30);
        // Days 0 and 4 are Monday and Friday, so the new slot reads "Mon Fri". It lands at index
        // 3, after the three existing slots.
        tapDay(0);
        tapDay(4);
        save();
        press(BUTTON_POSITIVE);
        assertEquals("08:00 | AM | - | 10:30 | AM | Mon Fri | ", text(row(R.id.block_time, 3)));
        // Slot 0 runs from 9 PM to 11:59 PM, Monday to Thursday. Setting its end to 22:00 and
        // adding day 6, Sunday, gives "10:00 PM" and "Mon Tue Wed Thu Sun".
        row(R.id.block_time, 0).findViewById(R.id.edit).performClick();
        pickTime(R.id.endTime, 22, 0);
        tapDay(6);
        save();
        press(BUTTON_POSITIVE);
        assertTrue(d.screenText().contains("09:00 | PM | - | 10:00 | PM | Mon Tue Wed Thu Sun | 12:00 | AM"));
        ((SwitchButton) row(R.id.block_time, 1).findViewById(R.id.switchButton)).toggle();
        animate();
        press(BUTTON_POSITIVE);
        d.tap(R.id.IV_Refresh);
        d.settle();
        assertFalse(((SwitchButton) row(R.id.block_time, 1).findViewById(R.id.switchButton)).isChecked());
        // A long click asks to delete slot 2: the first press confirms and the second dismisses
        // the reply. Its "Sat Sun" slot is gone, leaving two original slots plus the added one.
        row(R.id.block_time, 2).findViewById(R.id.CL_main).performLongClick();
        press(BUTTON_POSITIVE);
        d.settle();
        press(BUTTON_POSITIVE);
        assertFalse(d.screenText().contains("Sat Sun"));
        assertEquals(3, rows(R.id.block_time));
    }

    @Test
    public void scrollingALongScheduleSendsNothing() throws Exception {
        // six slots on, six off: rows scrolled in reuse rows of the other state
        restart(state -> {
            // Slots 1 to 6 are on and 7 to 12 are off. Each one runs on Monday from hh:00 to
            // hh:30, where hh is the slot number.
            JSONArray slots = new JSONArray();
            for (int i = 1; i <= 12; i++) {
                slots.put(new JSONObject().put("slot_id", i).put("day", new JSONArray().put("Mon")).put("status", i <= 6 ? 1 : 0)
                        .put("start_time", String.format("%02d:00:00", i)).put("end_time", String.format("%02d:30:00", i)));
            }
            state.getJSONArray("devices").getJSONObject(2).put("slots", slots);
        });
        openDevices("Devices");
        openBlocking(2);
        RecyclerView slots = d.find(R.id.block_time);
        for (int i = 0; i < 12; i++) {
            // Each step scrolls half a row, and twelve steps recycle row views many times.
            slots.scrollBy(0, slots.getChildAt(0).getHeight() / 2);
            d.settle();
        }
        animate();
        assertNull(top()); // no status request, so no reply on screen
    }

    @Test
    public void theMasterSwitchIsSentAndRefusedWithoutSlots() throws Exception {
        openDevices("Devices");
        Activity list = d.current;
        openSetUp(2);
        Activity setUp = d.current;
        open("Internet Blocking");
        Activity blocking = d.current;
        // Turning the master switch off is sent to the appliance, which replies with a dialog
        // naming the device.
        master().toggle();
        animate();
        assertTrue(dialogText().contains("Internet blocking disabled for Kids-iPad"));
        press(BUTTON_POSITIVE);
        // The slot list is laid out again before its text is read.
        d.find(R.id.block_time).requestLayout();
        d.settle();
        assertTrue(d.screenText().contains(SLOTS));
        // back on the set-up screen, which reloads the device: blocking opens switched off
        d.tap(R.id.button_back);
        // The back button finishes the blocking screen.
        assertTrue(blocking.isFinishing());
        // A result with code 2 and no data, for the blocking screen's intent, is handed to setUp
        // by hand, and current is then pointed back at setUp.
        shadowOf(setUp).receiveResult(blocking.getIntent(), 2, null);
        d.settle();
        d.current = setUp;
        open("Internet Blocking");
        assertFalse(master().isChecked());
        // a device without slots can't be blocked
        d.current = list;
        // Row 0's device has no slots, so turning blocking on is refused and the switch stays off.
        openBlocking(0);
        assertTrue(d.screenText().contains("No blocking time set"));
        master().toggle();
        animate();
        assertTrue(dialogText().contains("Specify at least one Internet Blocking time"));
        assertFalse(master().isChecked());
    }

    @Test
    public void theSlotsShowTheSameAfterThePhoneIsTurned() throws Exception {
        openDevices("Devices");
        openBlocking(2);
        String before = d.rotate();
        assertEquals(before, d.screenText());
        assertTrue(master().isChecked());
    }
}
