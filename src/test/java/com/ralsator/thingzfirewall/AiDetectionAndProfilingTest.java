/*
 * Robolectric tests that drive the app through AppDriver against a StandInAppliance, which each
 * test starts and then stops afterwards. Helpers share app.current: open() moves it to the screen
 * just launched, so card, profiled and openDevice first set it back to a saved screen before
 * looking up views. Some tests change appliance.state() maps directly to add attacks, profiles or
 * stopped services. Row counts assume pages of 20, with 22 rows in each full list.
 */
package com.ralsator.thingzfirewall;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsator.thingzfirewall.activity.AIAttackDetectionActivity;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AI detection (job 11) and device profiling (job 12), each opened from its tile in the dashboard's
 * Network Security grid, against the stand-in appliance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class AiDetectionAndProfilingTest {
    /**
     * Some tests stop it and start a new one; this field always holds the latest, which tearDown
     * stops.
     */
    private StandInAppliance appliance;
    private AppDriver app;
    private Activity aiDetect, devices;
    /**
     * Created when the test object is built and moved one day ahead in setUp, so dates picked from
     * it lie in the future.
     */
    private final Calendar tomorrow = Calendar.getInstance();

    @Before
    public void setUp() throws Exception {
        appliance = StandInAppliance.start();
        app = new AppDriver();
        app.startPaired();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    }

    @After
    public void tearDown() throws Exception {
        appliance.stop();
    }

    /** Taps a view that opens a screen, and lets that screen load. */
    private Activity open(View v) {
        v.performClick();
        app.follow();
        app.settle();
        // Returned so callers can keep the opened screen and come back to it later, as aiDetect
        // and devices do.
        return app.current;
    }

    /** Opens the dashboard's Network Security tile of that name. */
    private Activity tile(String name) {
        RecyclerView grid = app.find(R.id.rv_security);
        int i = 0;
        // Searches only the children laid out; a missing name runs past the last child and fails
        // with a NullPointerException.
        while (!((TextView) grid.getChildAt(i).findViewById(R.id.tv_menu_name)).getText().toString().equals(name)) {
            i++;
        }
        return open(grid.getChildAt(i));
    }

    /** Back on the AI detection screen, then a tap on one of its cards. */
    private void card(int id) {
        // open() left app.current on the card's list, and the cards are on the detection screen.
        app.current = aiDetect;
        open(app.find(id));
    }

    /** A finger's tap on the detection switch; its animation then ends. */
    private void flip() {
        // Real touch events make the switch run its own touch handling and change listener, which
        // setChecked alone might not do.
        View sw = app.find(R.id.SB_AI_Detect_Status);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart count as a tap, not a drag.
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // One idle second lets the switch's animation finish before any state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.settle();
    }

    private RecyclerView list() {
        return app.find(R.id.RV_AIThreats);
    }

    private int rows() {
        return list().getAdapter().getItemCount();
    }

    private void tapRow(int list, int i) {
        ((RecyclerView) app.find(list)).getChildAt(i).performClick(); // the attack row's root is CL_main
        app.settle();
    }

    private int sites() {
        return ((RecyclerView) app.find(R.id.RV_DeviceProfile)).getAdapter().getItemCount();
    }

    private View device(int i) {
        RecyclerView rows = app.find(R.id.RV_Devices);
        // Scrolling first makes sure the row has a holder; findViewHolderForAdapterPosition
        // returns null for positions that are not laid out.
        rows.scrollToPosition(i);
        app.settle();
        return rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.CL_main);
    }

    private boolean profiled(int i) {
        app.current = devices;
        // A visible IV_status icon on the row marks a profiled device.
        return device(i).findViewById(R.id.IV_status).getVisibility() == View.VISIBLE;
    }

    private void openDevice(int i) {
        app.current = devices;
        open(device(i));
    }

    private Dialog addDialog() {
        app.tap(R.id.FB_AddProfile);
        // The add button's dialog is the most recently shown, so getLatestDialog returns it.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a date field of the add dialog and picks, as a user would, a day (0 = tomorrow) and a time. */
    private void pick(Dialog add, int field, int days, int hour, int minute) {
        add.findViewById(field).performClick();
        app.settle();
        // Each step opens a new dialog, the date first and then the time, and getLatestDialog
        // returns whichever was shown last.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Cloned so tomorrow stays unchanged across calls. For example, days 2 with hour 8 gives
        // three days from today at 08:00.
        Calendar day = (Calendar) tomorrow.clone();
        day.add(Calendar.DAY_OF_MONTH, days);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(BUTTON_POSITIVE).performClick();
        app.settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(BUTTON_POSITIVE).performClick();
        app.settle();
    }

    private static ListView listIn(View v) {
        // Depth-first search: returns the first ListView found, or null; the loop stops as soon as
        // a subtree returns one.
        ListView list = v instanceof ListView ? (ListView) v : null;
        for (int i = 0; list == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            list = listIn(((ViewGroup) v).getChildAt(i));
        }
        return list;
    }

    // job 11

    @Test
    public void switchShowsTheCardsAndAPendingAttackBlockedFromItsPagedListMovesToTheBlockedList() {
        // The first flip turns detection off, storing "0" and hiding the pending card; the second
        // turns it back on.
        aiDetect = tile("AI Detection");
        flip();
        assertEquals("0", app.prefs().getString("is_ai_detection", ""));
        assertFalse(app.find(R.id.CV_Pending).isShown());
        flip();
        assertEquals("1", app.prefs().getString("is_ai_detection", ""));
        card(R.id.CV_Pending);
        app.show("pending");
        // The first page holds 20 of the 22 pending attacks; scrolling to the end loads the other
        // 2.
        assertEquals(20, rows());
        list().scrollBy(0, 100000);
        app.settle();
        assertEquals(22, rows());
        list().scrollToPosition(0);
        app.settle();
        tapRow(R.id.RV_AIThreats, 0);
        assertTrue(app.screenText().contains("Change status of communication between 103.152.118.12 & 192.168.1.40"));
        app.dialogButton(BUTTON_NEGATIVE); // Block
        app.settle();
        // Blocking moves the attack out of pending, 22 to 21, and the blocked list then has 8
        // rows, so it had 7 before.
        assertEquals(21, rows());
        assertFalse(app.screenText().contains("103.152.118.12"));
        card(R.id.CV_blocked);
        assertEquals(8, rows());
        tapRow(R.id.RV_AIThreats, 0);
        assertTrue(app.screenText().contains("Allow communication between 103.152.118.12 & 192.168.1.40"));

        // a screen nothing opens lists the pending attacks
        app.open(new Intent(app.app, AIAttackDetectionActivity.class));
        app.settle();
        app.show("opened by intent");
        // A bare Intent with no extras still loads the first page of 20.
        assertEquals(20, rows());
        assertTrue(app.screenText().contains("45.155.205.23"));
    }

    @Test
    public void clearingRemovesTheSelectedRowsAndReloadsAndAnEmptyListShowsItsView() {
        aiDetect = tile("AI Detection");
        card(R.id.CV_blocked);
        tapRow(R.id.RV_AIThreats, 0);
        app.dialogButton(BUTTON_POSITIVE); // Allow: the last request is now a status change
        app.settle();
        // A long press starts selection mode with that row selected.
        list().getChildAt(0).performLongClick();
        app.settle();
        app.tap(R.id.FB_deleteNotifications);
        app.dialogButton(BUTTON_POSITIVE); // Clear
        app.settle();
        app.show("blocked, one cleared");
        assertFalse(app.find(R.id.actionBar).isShown());
        // Trace: blocked starts with 7, allowing one leaves 6, and clearing the selected one
        // leaves 5. The selection bar is gone afterwards.
        assertEquals(5, rows());
        assertFalse(app.screenText().contains("218.92.0.107"));

        card(R.id.CV_allowed);
        list().getChildAt(0).performLongClick();
        app.settle();
        app.tap(R.id.TV_select_all);
        // Select all marks every loaded row, and the label counts them.
        assertEquals("8 Selected", ((TextView) app.find(R.id.TV_selected_count)).getText().toString());
        app.tap(R.id.FB_deleteNotifications);
        app.dialogButton(BUTTON_POSITIVE);
        app.settle();
        card(R.id.CV_allowed);
        app.show("allowed, empty");
        // Once cleared, reopening the card shows the empty view instead of rows.
        assertTrue(app.find(R.id.LL_NoPendingAttack).isShown());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void selectingEveryLoadedRowWhileMorePagesRemainClearsOnlyThoseRows() throws Exception {
        List<Map<String, Object>> attacks = (List<Map<String, Object>>) appliance.state().get("attacks");
        // i % 2 alternates status 0 and 1, giving 15 of each with ids 100–129, copied from the
        // first attack.
        for (long i = 0; i < 30; i++) { // 22 blocked and 22 allowed, as there are 22 pending
            Map<String, Object> attack = new HashMap<>(attacks.get(0));
            attack.put("id", 100 + i);
            attack.put("status", i % 2);
            attacks.add(attack);
        }
        aiDetect = tile("AI Detection");
        for (int id : new int[]{R.id.CV_Pending, R.id.CV_blocked, R.id.CV_allowed}) {
            card(id);
            // Each list now has 22 rows, so page one shows 20; clearing everything selected leaves
            // the 2 that were never loaded.
            assertEquals(20, rows());
            list().getChildAt(0).performLongClick();
            app.settle();
            app.tap(R.id.TV_select_all);
            assertEquals("20 Selected", ((TextView) app.find(R.id.TV_selected_count)).getText().toString());
            app.tap(R.id.FB_deleteNotifications);
            app.dialogButton(BUTTON_POSITIVE);
            app.settle();
            assertEquals(2, rows());
        }
    }

    @Test
    public void failuresShowTheErrorViewAndWithoutWifiTheSwitchSnapsBack() throws Exception {
        aiDetect = tile("AI Detection");
        // Stopping the appliance before the card opens makes the load fail, so the error card
        // shows; after a restart, IV_Refresh loads page one.
        appliance.stop();
        card(R.id.CV_Pending);
        assertTrue(app.find(R.id.CV_no_item_found).isShown());
        appliance = StandInAppliance.start();
        app.tap(R.id.IV_Refresh);
        app.settle();
        assertEquals(20, rows());

        app.wifi(false);
        // Without Wi-Fi the card shows the no-internet alert, and a flip then fails and the switch
        // snaps back to checked.
        card(R.id.CV_allowed);
        assertTrue(app.screenText().contains(app.app.getString(R.string.no_internet_connection)));
        app.dialogButton(BUTTON_POSITIVE);
        app.current = aiDetect;
        flip();
        assertTrue(((SwitchButton) app.find(R.id.SB_AI_Detect_Status)).isChecked());
        assertTrue(app.find(R.id.CV_Pending).isShown());
        assertTrue(app.screenText().contains(app.app.getString(R.string.make_sure_your_thingz_firewall_is_power_on)));

        // on Wi-Fi again, with the detection service stopped: turned off, then refused on again
        app.wifi(true);
        ((List<Map<String, Object>>) appliance.state().get("services")).forEach(s -> s.put("status", "stopped"));
        // The first flip turns detection off, which is allowed. The second asks to turn it on, is
        // refused with a toast and leaves the switch off.
        flip();
        flip();
        assertEquals("AI detection is stopped, so it cannot be turned on", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwitchButton) app.find(R.id.SB_AI_Detect_Status)).isChecked());
        assertFalse(app.find(R.id.CV_Pending).isShown());
    }

    // job 12

    @Test
    public void aProfiledDeviceListsItsSitesAndEachCanBeBlockedOrAllowed() {
        devices = tile("Device Profile");
        app.show("devices");
        // Positions 2 and 3 are used throughout as one profiled device and one device without a
        // profile.
        assertTrue(profiled(2)); // Kids-iPad
        assertFalse(profiled(3)); // Emma-Laptop
        openDevice(2);
        assertEquals(7, sites());
        tapRow(R.id.RV_DeviceProfile, 3);
        assertTrue(app.screenText().contains("Are you sure you want to change status of www.roblox.com"));
        // The dialog's wording follows the site's state: after Block the same row offers unblock,
        // and after Unblock it offers block.
        app.dialogButton(BUTTON_NEGATIVE); // Block
        app.settle();
        tapRow(R.id.RV_DeviceProfile, 3);
        assertTrue(app.screenText().contains("Are you sure you want to unblock www.roblox.com"));
        app.dialogButton(BUTTON_POSITIVE); // Unblock
        app.settle();
        tapRow(R.id.RV_DeviceProfile, 3);
        assertTrue(app.screenText().contains("Are you sure you want to block www.roblox.com"));
        // Cancelling closes the dialog without choosing either button.
        ShadowDialog.getLatestDialog().cancel();
        // an add the appliance refuses (the start moved after the end) leaves the profile shown
        Dialog add = addDialog();
        // Start tomorrow at 08:00 and end the day after at 08:00; the start is then re-picked to
        // three days from tomorrow, after the end.
        pick(add, R.id.TV_StartDate, 0, 8, 0);
        pick(add, R.id.TV_EndDate, 1, 8, 0);
        pick(add, R.id.TV_StartDate, 2, 8, 0);
        add.findViewById(R.id.btnSave).performClick();
        app.settle();
        assertTrue(app.screenText().contains("The end time must come after the start time"));
        assertEquals(7, sites());
        assertTrue(app.find(R.id.IV_DeleteProfile).isShown());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void selectingEveryLoadedProfileWhileMorePagesRemainDeletesOnlyThose() throws Exception {
        List<Map<String, Object>> all = (List<Map<String, Object>>) appliance.state().get("devices");
        // Giving every device an empty profile map makes all of them profiled and so selectable.
        all.forEach(device -> device.putIfAbsent("profile", new HashMap<>()));
        devices = tile("Device Profile");
        device(0).performLongClick();
        app.tap(R.id.TV_select_all);
        app.tap(R.id.FB_delete);
        app.dialogButton(BUTTON_POSITIVE);
        app.settle();
        // Only the first page of 20 was loaded and selected, so exactly 20 profiles go and the
        // rest stay.
        assertEquals(all.size() - 20, all.stream().filter(device -> device.containsKey("profile")).count());
    }

    @Test
    public void aProfileNeedsAnEndAfterItsStartMarksTheDeviceAndIsDeletedAndAPrivateDeviceIsRefused() {
        devices = tile("Device Profile");
        openDevice(3); // Emma-Laptop
        assertTrue(app.find(R.id.CV_no_item_found).isShown());
        Dialog add = addDialog();
        pick(add, R.id.TV_StartDate, 0, 8, 0);
        // An end at 07:00 on the same day as an 08:00 start is rejected at once by the dialog, and
        // the field goes back to its hint.
        pick(add, R.id.TV_EndDate, 0, 7, 0);
        assertTrue(app.screenText().contains("End Time must be greater than Start Time."));
        ShadowDialog.getLatestDialog().cancel();
        TextView end = add.findViewById(R.id.TV_EndDate);
        assertEquals(app.app.getString(R.string.select_end_date), end.getText().toString());
        add.findViewById(R.id.btnSave).performClick();
        // Saving with no end date puts the "required" error on the field instead of sending
        // anything.
        assertEquals(app.app.getString(R.string.required), end.getError().toString());
        // An end two days after the start day is accepted, and saving closes the dialog.
        pick(add, R.id.TV_EndDate, 2, 8, 0);
        add.findViewById(R.id.btnSave).performClick();
        app.settle();
        app.show("profile set");
        assertFalse(add.isShowing());
        assertEquals(4, sites());
        assertTrue(app.screenText().contains("www.netflix.com"));
        // Finishing returns to the device list, where the row is now marked as profiled.
        app.current.finish();
        assertTrue(profiled(3));
        openDevice(3);
        assertEquals(4, sites());
        // Deleting the profile shows a confirmation and then the empty view; back on the list, the
        // mark is gone.
        app.tap(R.id.IV_DeleteProfile);
        app.dialogButton(BUTTON_POSITIVE);
        app.settle();
        assertTrue(app.screenText().contains("Profile of Emma-Laptop deleted"));
        assertTrue(app.find(R.id.CV_no_item_found).isShown());
        app.current.finish();
        assertFalse(profiled(3));

        openDevice(4); // Work-ThinkPad, a private device
        add = addDialog();
        pick(add, R.id.TV_StartDate, 0, 8, 0);
        pick(add, R.id.TV_EndDate, 1, 8, 0);
        add.findViewById(R.id.btnSave).performClick();
        app.settle();
        assertTrue(app.screenText().contains("Work-ThinkPad is a private device and cannot be profiled"));
    }

    @Test
    public void selectedProfilesAreDeletedClearAllClearsEveryPageAndFailuresShowTheirViews() throws Exception {
        devices = tile("Device Profile");
        device(0).performLongClick(); // Dads-iPhone has no profile
        app.settle();
        assertTrue(app.screenText().contains("Unable to select non profiled device."));
        app.dialogButton(BUTTON_POSITIVE);
        device(2).performLongClick();
        app.settle();
        // A profiled device can be selected, and the count starts at 1.
        assertEquals("1 Selected", ((TextView) app.find(R.id.TV_selected_count)).getText().toString());
        app.tap(R.id.FB_delete);
        app.dialogButton(BUTTON_POSITIVE);
        app.settle();
        assertFalse(profiled(2));
        // Deleting the profile at position 2 leaves other devices, such as position 7, still
        // profiled.
        assertTrue(profiled(7)); // Front-Door-Cam
        RecyclerView rows = app.find(R.id.RV_Devices);
        // The device list pages like the attack lists: 20 rows at first and 22 after scrolling to
        // the end.
        assertEquals(20, rows.getAdapter().getItemCount());
        rows.scrollBy(0, 100000);
        app.settle();
        assertEquals(22, rows.getAdapter().getItemCount());

        app.tap(R.id.clearAllProfiling);
        // The overflow popup is the newest window, so its ListView is found by searching that
        // window's views.
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = listIn(windows.get(windows.size() - 1));
        assertEquals("Clear all", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        app.settle();
        app.dialogButton(BUTTON_POSITIVE);
        app.settle();
        // Clear all also removes the mark at position 7, which the selected delete above left in
        // place.
        assertFalse(profiled(7));

        appliance.stop();
        // With the appliance stopped, opening a device shows the error card; then, without Wi-Fi,
        // refresh shows the alert instead.
        openDevice(2);
        assertTrue(app.find(R.id.CV_no_item_found).isShown());
        app.wifi(false);
        app.tap(R.id.IV_Refresh);
        assertTrue(app.screenText().contains(app.app.getString(R.string.no_internet_connection)));
    }

    /** Turns the phone on the screen just opened, which then shows what it showed. */
    private Activity turn() {
        // rotate returns the screen text from before the turn; the assertion message names the
        // activity that changed.
        String before = app.rotate();
        assertEquals(app.current.getClass().getSimpleName(), before, app.screenText());
        return app.current;
    }

    @Test
    public void theScreensShowTheSameAfterThePhoneIsTurned() {
        aiDetect = tile("AI Detection");
        aiDetect = turn();
        // Each card's list is turned in turn, coming back to the detection screen each time
        // through card.
        for (int card : new int[] {R.id.CV_Pending, R.id.CV_allowed, R.id.CV_blocked}) {
            card(card);
            turn();
        }
        app.open(new Intent(app.app, AIAttackDetectionActivity.class));
        turn();
        // Starting again from the paired dashboard makes the Device Profile tile findable.
        app.startPaired();
        devices = tile("Device Profile");
        devices = turn();
        openDevice(2);
        turn();
    }
}
