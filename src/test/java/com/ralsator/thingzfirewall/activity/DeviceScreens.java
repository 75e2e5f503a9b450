/*
 * Base for the device-screen tests: each test gets its own appliance, started before it and
 * stopped after it, plus one AppDriver. The helpers find the top dialog, tap by visible text
 * across all windows, flatten a view tree into text, and reach RecyclerView rows. They also drive
 * the time and day pickers of a dialog. restart swaps the running appliance for one whose state is
 * the sample state edited by a Change.
 */
package com.ralsator.thingzfirewall.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsator.thingzfirewall.AppDriver;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.StandInAppliance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The stand-in appliance and the user's gestures shared by the device-screen tests. */
abstract class DeviceScreens {
    StandInAppliance appliance;
    final AppDriver d = new AppDriver();

    /**
     * Edits a parsed copy of the sample state before restart writes it out.
     */
    interface Change {
        void apply(JSONObject state) throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        appliance = StandInAppliance.start();
    }

    @After
    public void tearDown() throws Exception {
        appliance.stop();
    }

    /** Restarts the appliance with the sample state changed. */
    void restart(Change change) throws Exception {
        // The sample is read afresh on every call, so changes from an earlier restart never carry
        // over.
        JSONObject state = new JSONObject(new String(Files.readAllBytes(Paths.get(StandInAppliance.SAMPLE_STATE))));
        change.apply(state);
        Path dir = Files.createTempDirectory("state");
        // The new directory gets its own copy of appliance.p12, placed next to the new state.json.
        Files.copy(Paths.get("stubs/appliance/appliance.p12"), dir.resolve("appliance.p12"));
        Files.write(dir.resolve("state.json"), state.toString().getBytes());
        // The old appliance is stopped before the new one starts, because both are always started
        // on the same port.
        appliance.stop();
        appliance = StandInAppliance.start(dir.resolve("state.json").toString());
    }

    Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first; returns null when no dialog is showing, so dialogText and press throw in
        // that case.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    String dialogText() {
        return text(top().getWindow().getDecorView());
    }

    void press(int which) {
        Dialog dialog = top();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)).performClick();
        d.settle();
    }

    /** Taps a text on the screen, else on the latest window showing it (a dialog, a popup menu). */
    void tapText(String text) throws ReflectiveOperationException {
        // WindowManagerGlobal's hidden mViews list holds the root view of every window, dialogs
        // and popups included. It is copied, and the current activity's decor view is appended
        // last, so the backwards loop searches the activity first.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> windows = new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
        windows.add(d.current.getWindow().getDecorView());
        View v = null;
        for (int i = windows.size() - 1; i >= 0 && v == null; i--) {
            v = find(windows.get(i), text);
        }
        // Climbs from the matched TextView to the nearest ancestor that has a click listener, or
        // stops at an item of an AbsListView. If no text matched, v is null and this throws.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) v.getParent();
            // Items of an AbsListView, such as a popup menu's entries, are clicked through
            // performItemClick with their position, so the list's item listener runs.
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
        d.settle();
    }

    private static View find(View v, String text) {
        // Only a shown TextView whose whole text equals the given text matches, and the first
        // match in depth-first order wins.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        View found = null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount() && found == null; i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    static String text(View v) {
        // Each shown TextView adds its text plus " | " in tree order. For example, a slot row
        // gives "08:00 | AM | - | 10:30 | AM | Mon Fri | ".
        String s = v instanceof TextView && v.isShown() ? ((TextView) v).getText() + " | " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += text(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    View row(int list, int pos) {
        RecyclerView rv = d.find(list);
        // The scroll makes sure the holder exists, because it is null for a position that isn't
        // laid out.
        rv.scrollToPosition(pos);
        d.settle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    int rows(int list) {
        return ((RecyclerView) d.find(list)).getAdapter().getItemCount();
    }

    /** Scrolls a list to its end, as a fling to the bottom. */
    void scrollToEnd(int list) {
        RecyclerView rv = d.find(list);
        // First the last loaded row is brought on screen, then a further 5000 pixels push past the
        // end. In the device list this takes the row count from 20 to 22.
        rv.scrollToPosition(rows(list) - 1);
        d.settle();
        rv.scrollBy(0, 5000);
        d.settle();
    }

    /** Lets animations (a switch flipping) end. */
    void animate() {
        // Advances the main looper's clock by one second so that delayed work, such as a switch's
        // animation end, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        d.settle();
    }

    /** Taps a text and waits for the screen it opens. */
    void open(String text) throws ReflectiveOperationException {
        tapText(text);
        d.follow();
        d.settle();
    }

    void openDevices(String from) throws ReflectiveOperationException {
        d.startPaired();
        open(from);
    }

    void openSetUp(int pos) {
        // The click goes to the row's CL_main. Settling lets the click's work run before follow
        // picks up the activity it started.
        row(R.id.RV_Devices, pos).findViewById(R.id.CL_main).performClick();
        d.settle();
        d.follow();
        d.settle();
    }

    /** Taps a time of the dialog on screen, sets its picker's time and presses OK. */
    void pickTime(int label, int hour, int minute) {
        top().findViewById(label).performClick();
        // Clicking the label has opened a TimePickerDialog, which is now the top dialog; the hour
        // is given in 24-hour form.
        TimePickerDialog picker = (TimePickerDialog) top();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle();
    }

    /** Taps a day (0 = Monday) on the day picker of the dialog on screen. */
    void tapDay(int day) {
        View picker = top().findViewById(R.id.day_picker);
        // The picker is split into seven equal columns and x is the centre of the chosen one. For
        // example, day 4 on a 700 px picker gives 4.5 * 700 / 7 = 450. A down and then an up at
        // the same point make a tap.
        float x = (day + 0.5f) * picker.getWidth() / 7;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
