/*
 * Drives the app under Robolectric through one Application: the constructor resets the app's
 * statics, grants the camera, sets up a phone on Wi-Fi and replaces the default AsyncTask executor
 * with one that counts the tasks it is running. open, launch and follow share the controller and
 * current fields, so every later read or tap acts on the screen opened last. settle runs the main
 * looper until that count stays at zero. tap, tapText and dialogButton act on a view and then
 * settle, while screenText and show read the view tree of current, the latest dialog and the
 * latest toast. An AppDriver must exist before any activity starts, or the app's tasks go
 * uncounted, and rotate needs a screen opened first.
 */
package com.ralsator.thingzfirewall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.ralsator.thingzfirewall.activity.DashboardActivity;
import com.ralsator.thingzfirewall.activity.IntroActivity2;
import com.ralsator.thingzfirewall.util.Constants;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drives the app under Robolectric as a user would: opens the activities the app starts, taps
 * views, lets the app's requests to the stand-in appliance finish, and shows each screen.
 */
public final class AppDriver {
    /**
     * The application context behind every screen. Tests also read its queue of started intents
     * through shadowOf.
     */
    public final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Set only by open() and rotate(). It is null until the first screen opens, so find, tapText,
     * screenText and show fail before then.
     */
    public Activity current;
    /** The system's handle on the latest screen opened. */
    private ActivityController<? extends Activity> controller;
    /**
     * Counts calls to show() so the picture names sort in the order they were taken: the third
     * call gives the prefix "03".
     */
    private int shown;
    /** Background work the app started (its requests run as AsyncTasks) and not yet finished. */
    private final AtomicInteger inFlight = new AtomicInteger();

    public AppDriver() {
        // a new app process: the statics that outlive a Robolectric test start from their defaults
        Constants.MY_IP = "";
        Constants.NetworkMode = "";
        // the user accepts the camera permission when the QR screen asks
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // a phone with a SIM and on Wi-Fi
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Registers the manager for the default data subscription id, so a lookup by that id
        // returns the same shadowed manager.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        wifi(true);
        // the app's AsyncTasks run on the usual serial executor, counted so that settle() knows
        // when every request has delivered its reply (Robolectric resets the default executor
        // after each test)
        Executor serial = AsyncTask.SERIAL_EXECUTOR;
        try {
            // The setter is reached by reflection because the public SDK does not expose it. Every
            // task the app executes by default now passes through the lambda below.
            AsyncTask.class.getMethod("setDefaultExecutor", Executor.class).invoke(null, (Executor) task -> {
                // The count rises when the task is handed over, before it runs. A queued request
                // therefore already counts as in flight while it waits behind others on the serial
                // executor.
                inFlight.incrementAndGet();
                serial.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        // Decrementing in finally keeps the count right when a task throws.
                        // Otherwise settle() would never see zero and would always wait out its
                        // ten seconds.
                        inFlight.decrementAndGet();
                    }
                });
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Connects or disconnects the phone's Wi-Fi. */
    public void wifi(boolean connected) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The info is marked available (the true argument) in both cases; only its detailed and
        // coarse states change between CONNECTED and DISCONNECTED.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The app's preferences (the file every screen uses). */
    public SharedPreferences prefs() {
        return app.getSharedPreferences(Constants.SP_APPLICATION, Context.MODE_PRIVATE);
    }

    /**
     * Starts the app as a user who toured and paired it before: the launcher activity, then the
     * splash screen probing the saved appliance address, then the dashboard with its data.
     */
    public DashboardActivity startPaired() {
        // apply() updates the in-memory preferences at once, so the launcher sees the finished
        // tour and the saved address when it reads them.
        prefs().edit().putBoolean("AppTour", true).putString("hostName", "127.0.0.1").apply();
        // The launcher forwards to the splash screen, which the first follow opens. The settle
        // lets the probe reply, the second follow opens the dashboard, and the last settle lets
        // its data load. If either step starts nothing, the cast below fails.
        launch(IntroActivity2.class);
        follow();
        settle();
        follow();
        settle();
        return (DashboardActivity) current;
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, …) of the alert dialog on screen (framework or appcompat). */
    public void dialogButton(int which) {
        // Expects a dialog on screen. With none, d is null and the call fails; a dialog of any
        // other class fails the cast.
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which)).performClick();
        settle();
    }

    /** Opens an activity from an intent, as the system does. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's component, so only explicit intents can be opened;
            // an implicit one has a null component here.
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the new activity through create, start and resume and makes it
            // visible. Replacing controller means rotate() always recreates this screen.
            controller = Robolectric.buildActivity(type, intent).setup();
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return (T) current;
    }

    /**
     * Turns the phone: the system recreates the latest screen opened from its saved state, and the
     * new one loads. Returns the text the screen showed before; before and after, the screen's
     * requests and delayed work run to their end.
     */
    public String rotate() {
        settle();
        // Advances the main looper clock by two seconds so work posted with a delay runs. The
        // settle before it first lets requests reply that may post such work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        String before = screenText();
        // The old instance is destroyed by the recreation, so current must point at the new one.
        current = controller.recreate().get();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        return before;
    }

    public <T extends Activity> T launch(Class<T> type) {
        // An activity started from the application context, outside any activity, needs NEW_TASK.
        return open(new Intent(app, type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the next activity the app started, or returns null when it started none. */
    public Activity follow() {
        // Each call pops one recorded intent, so an intent a test already took through shadowOf is
        // no longer here.
        Intent next = shadowOf(app).getNextStartedActivity();
        // An intent without a component is consumed but not opened.
        return next == null || next.getComponent() == null ? null : open(next);
    }

    /**
     * Runs the main looper until the requests in flight have delivered their replies and nothing
     * new started (at most ten seconds).
     */
    public void settle() {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        // The loop ends after five passes in a row with nothing in flight, at least 50 ms given
        // the 10 ms sleep, or at the deadline. For example, counts of 0, 0, 1, 0, 0, 0, 0, 0 give
        // quiet 1, 2, 0, 1, 2, 3, 4, 5, so it stops on the eighth pass.
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A single nonzero read starts the quiet run over.
            quiet = inFlight.get() == 0 ? quiet + 1 : 0;
            try {
                // Sleeping lets the background thread run the tasks and post their replies to the
                // main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs whatever a task posted between the last check and the end of the loop.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the current screen (or of its dialog) by id. */
    public void tap(int id) {
        // find() looks in a showing dialog first, so a dialog's view wins over an activity view
        // with the same id.
        View v = find(id);
        if (v == null) {
            throw new IllegalStateException("no view " + app.getResources().getResourceName(id) + " on " + current);
        }
        v.performClick();
        settle();
    }

    /** Taps the shown view of the current screen whose text is the given one. */
    public void tapText(String text) {
        View v = withText(current.getWindow().getDecorView(), text);
        if (v == null) {
            throw new IllegalStateException("no \"" + text + "\" on " + current);
        }
        v.performClick();
        settle();
    }

    /**
     * Depth-first, returning the first match in child order. A hidden view is skipped with its
     * whole subtree, since children of a hidden parent are not shown either. contentEquals
     * compares characters, so styled text matches its plain string.
     */
    private static View withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public <T extends View> T find(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A closed dialog is ignored even if it is still the latest one, so taps fall through to
        // the activity.
        if (d != null && d.isShowing() && d.findViewById(id) != null) {
            return d.findViewById(id);
        }
        return current.findViewById(id);
    }

    /** The visible text of the current screen, its open dialog and the latest toast. */
    public String screenText() {
        StringBuilder b = new StringBuilder();
        text(current.getWindow().getDecorView(), b);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            b.append("\n[dialog]");
            text(d.getWindow().getDecorView(), b);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            b.append("\n[toast] ").append(ShadowToast.getTextOfLatestToast());
        }
        return b.toString();
    }

    private static void text(View v, StringBuilder b) {
        if (!v.isShown()) {
            return;
        }
        // ArcProgress is not a TextView, so its value is spelled out from progress and suffix:
        // progress 23 with suffix "%" gives "23%". Other views add nothing but are still walked
        // for their children.
        CharSequence shown = v instanceof TextView ? ((TextView) v).getText()
                : v instanceof ArcProgress ? ((ArcProgress) v).getProgress() + ((ArcProgress) v).getSuffixText() : "";
        if (shown.length() > 0) {
            // Pieces on one line are joined by " | ", with none at the very start or right after a
            // newline. For example, "Dashboard" then "23%" gives "Dashboard | 23%"; after
            // "[dialog]" the separator comes back, since that marker does not end in a newline.
            b.append(b.length() == 0 || b.charAt(b.length() - 1) == '\n' ? "" : " | ").append(shown);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                text(g.getChildAt(i), b);
            }
        }
    }

    /** Prints the screen's visible text and saves a picture of it in target/screens. */
    public void show(String name) {
        shown++;
        // For example, the third call on the dashboard named "start" gives
        // "03-DashboardActivity-start".
        String title = String.format("%02d-%s-%s", shown, current.getClass().getSimpleName(), name);
        System.out.println("=== " + title + "\n" + screenText() + "\n");
        View root = current.getWindow().getDecorView();
        // A window that has never been laid out has no size to draw. The text is still printed,
        // but no picture is written.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored. If the folder is missing, opening the file throws, and
        // the catch below reports it.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, title + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("no picture: " + e);
        }
    }
}
