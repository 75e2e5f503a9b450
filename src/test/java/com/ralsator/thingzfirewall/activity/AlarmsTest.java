/*
 * Tests the alarm and AI-threat lists, reached from the dashboard tiles or from the notification
 * icon, against a fresh appliance in each test. setUp starts the appliance before AppDriver pairs,
 * and tearDown stops it. Tests open a screen with openTile or openFromBell, reach rows through
 * row, and pick overflow items with menu. alert reads the reply as the message of the topmost
 * showing dialog that isn't a progress dialog. app.current is reassigned by hand to choose which
 * activity later calls act on.
 */
package com.ralsator.thingzfirewall.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsator.thingzfirewall.AppDriver;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.StandInAppliance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Alarms and AI threats (AlarmsActivity, AIThreatActivity) reached from the dashboard, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class AlarmsTest {
    private StandInAppliance appliance;
    private AppDriver app;
    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        // an address left by an earlier test would make the launcher skip the splash screen
        appliance = StandInAppliance.start();
        app = new AppDriver();
        dashboard = app.startPaired();
    }

    @After
    public void tearDown() throws Exception {
        appliance.stop();
    }

    @Test
    public void alarmsPageSelectDeleteAndClearAll() {
        openTile(0);
        RecyclerView rows = app.find(R.id.RV_Alerts);
        // The first page holds 20 rows. Scrolling to the last of them loads the next page, which
        // brings the total to 25.
        assertEquals(20, rows.getAdapter().getItemCount());
        rows.scrollToPosition(19);
        app.settle();
        assertEquals(25, rows.getAdapter().getItemCount());

        // A long click starts selection with row 0, and a plain click then adds row 2, giving "2
        // Selected".
        row(rows, 0).performLongClick();
        row(rows, 2).performClick();
        assertTrue(app.screenText().contains("2 Selected"));
        app.tap(R.id.FB_deleteNotifications);
        app.dialogButton(BUTTON_POSITIVE);
        app.settle();
        app.show("two deleted");
        assertEquals("2 notifications removed", alert());
        String text = app.screenText();
        // After the delete, the texts of the removed rows must be gone while another row's text
        // stays.
        assertFalse(text.contains("Doorbell (192.168.1.52)") || text.contains("against Front-Door-Cam stopped"));
        assertTrue(text.contains("Blocked Kids-iPad from adult content"));

        menu(R.id.clearAllNotifications);
        app.dialogButton(BUTTON_POSITIVE);
        app.settle();
        app.show("cleared");
        // The 25 loaded rows minus the 2 deleted leave 23 for Clear all to remove.
        assertEquals("23 notifications removed", alert());
        assertEquals(View.VISIBLE, app.find(R.id.CV_no_item_found).getVisibility());
        app.current.onBackPressed();
        // Reopening the screen from the bell must still show the empty view, so the clear holds
        // after the list is reloaded.
        openFromBell();
        assertEquals(View.VISIBLE, app.find(R.id.CV_no_item_found).getVisibility());
        menu(R.id.clearAllNotifications);
        // Clear all on an empty list answers with this message, and no confirm button is pressed.
        assertEquals("No notifications to clear.", alert());
    }

    @Test
    public void threatsAllowAndBlock() {
        openTile(2);
        RecyclerView rows = app.find(R.id.RV_AIThreads);
        // Each threat row opens a dialog: NEGATIVE blocks the threat and POSITIVE allows it, and
        // the appliance's reply dialog is checked.
        answer(rows, 2, BUTTON_NEGATIVE, "Device profiling alert 223 blocked");
        answer(rows, 5, BUTTON_POSITIVE, "Device profiling alert 219 allowed");
        answer(rows, 1, BUTTON_POSITIVE, "Security alert 224 allowed");
        answer(rows, 0, BUTTON_POSITIVE, "AI detection alert 225 allowed");
        app.show("answered");
        assertTrue(app.screenText().startsWith("Threats | Thingz Firewall Alert | 2025-12-14 16:31:47"));
    }

    @Test
    public void aRefusedClearShowsItsMessage() {
        // two alarm screens: one clears everything, the other then deletes a row it still shows
        Activity stale = openFromBell();
        Activity other = openFromBell();
        menu(R.id.clearAllNotifications);
        app.dialogButton(BUTTON_POSITIVE);
        app.settle();
        // Finishing the second screen and pointing current back at the first makes the stale list
        // receive the following taps.
        other.finish();
        app.current = stale;
        row(app.find(R.id.RV_Alerts), 1).performLongClick();
        app.tap(R.id.FB_deleteNotifications);
        app.dialogButton(BUTTON_POSITIVE);
        app.settle();
        assertEquals("Unable to remove notifications.", alert());
        // After the refused delete, the stale screen shows the empty view.
        assertEquals(View.VISIBLE, app.find(R.id.CV_no_item_found).getVisibility());
    }

    @Test
    public void selectingEveryLoadedRowWhileMorePagesRemainDeletesOnlyThoseRows() {
        // Each entry is {dashboard tile, list id, delete button id}: tile 0 opens the alarms and
        // tile 2 opens the AI threats.
        int[][] screens = {{0, R.id.RV_Alerts, R.id.FB_deleteNotifications}, {2, R.id.RV_AIThreads, R.id.FB_delete}};
        for (int[] s : screens) {
            app.current = dashboard;
            openTile(s[0]);
            RecyclerView rows = app.find(s[1]);
            // Only the first 20 of the 25 rows are loaded, so select all picks those 20. Reopening
            // the screen then shows the 5 that were never loaded.
            assertEquals(20, rows.getAdapter().getItemCount());
            row(rows, 0).performLongClick();
            app.tap(R.id.TV_select_all);
            app.tap(s[2]);
            app.dialogButton(BUTTON_POSITIVE);
            app.settle();
            app.current.finish();
            app.current = dashboard;
            openTile(s[0]);
            assertEquals(5, ((RecyclerView) app.find(s[1])).getAdapter().getItemCount());
        }
    }

    @Test
    public void alarmsAndThreatsShowTheSameAfterThePhoneIsTurned() {
        for (int tile : new int[] {0, 2}) {
            app.current = dashboard;
            openTile(tile);
            // rotate returns the screen text from before the turn, which is compared with the text
            // after it.
            String before = app.rotate();
            assertEquals(before, app.screenText());
        }
    }

    private void openTile(int tile) {
        ((RecyclerView) dashboard.findViewById(R.id.rv_counts)).getChildAt(tile).performClick();
        app.follow();
        app.settle();
    }

    /** Taps the dashboard's notification icon. */
    private Activity openFromBell() {
        ArrayList<View> bell = new ArrayList<>();
        // The notification icon is found by its content description.
        dashboard.getWindow().getDecorView().findViewsWithText(bell, "Notifications", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        bell.get(0).performClick();
        app.follow();
        app.settle();
        return app.current;
    }

    private View row(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        app.settle();
        // Scrolling first makes the holder exist, because findViewHolderForAdapterPosition gives
        // null for a row that isn't laid out. The clicks go to the row's CL_main.
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.CL_main);
    }

    /** Taps a threat, presses a button of its dialog and checks the appliance's answer. */
    private void answer(RecyclerView rows, int position, int button, String reply) {
        row(rows, position).performClick();
        app.dialogButton(button);
        app.settle();
        assertEquals(reply, alert());
    }

    /** Opens the overflow menu and picks its item ("Clear all"). */
    private void menu(int overflow) {
        app.tap(overflow);
        // The popup's content view is searched for its ListView, and its item at position 0 is
        // clicked.
        listIn(shadowOf(app.app).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        app.settle();
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // Searches depth first and returns the first ListView found, or null when there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) v).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The message of the alert on top (progress dialogs aside). */
    private static String alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from newest to oldest so the topmost dialog wins, and isShowing skips dialogs no
        // longer on screen. Returns null when no such dialog is found.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                return String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage());
            }
        }
        return null;
    }
}
