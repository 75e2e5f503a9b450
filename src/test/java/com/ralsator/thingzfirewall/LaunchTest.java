/*
 * Tests the two intro tours, the splash launch gate and QR pairing. Each test gets a new appliance
 * and a new AppDriver but starts with no paired dashboard. A test launches a screen, taps or feeds
 * a scan, settles, and then uses follow() to see which activity the app started, or null when it
 * started none. The appliance's state map is edited to make it refuse pairing, and stopping it
 * makes nothing answer.
 */
package com.ralsator.thingzfirewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralsator.thingzfirewall.activity.DashboardActivity;
import com.ralsator.thingzfirewall.activity.IntroActivity;
import com.ralsator.thingzfirewall.activity.IntroActivity2;
import com.ralsator.thingzfirewall.activity.QrScanActivity;
import com.ralsator.thingzfirewall.activity.SplashScreenActivity;
import com.ralsator.thingzfirewall.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3: the tours, the launch gate and pairing, against the stand-in appliance. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private StandInAppliance appliance;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        appliance = StandInAppliance.start();
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        appliance.stop();
    }

    @Test
    public void tourEndsAtTheLaunchGateAndIsNotShownAgain() {
        app.launch(IntroActivity2.class);
        // These five buttons walk the tour page by page; the last one stores AppTour and starts
        // the splash screen.
        for (int button : new int[] {R.id.welcome, R.id.next2, R.id.next3, R.id.goToWifi, R.id.scanQr}) {
            app.tap(button);
        }
        assertTrue(app.prefs().getBoolean("AppTour", false));
        assertTrue(app.follow() instanceof SplashScreenActivity);

        // With AppTour stored, the tour forwards at once without any taps.
        app.launch(IntroActivity2.class);
        assertTrue(app.follow() instanceof SplashScreenActivity);
    }

    @Test
    public void noThanksGoesToTheLaunchGateWithoutEndingTheTour() {
        app.launch(IntroActivity2.class);
        // "no" leaves the tour without storing AppTour.
        app.tap(R.id.no);
        assertTrue(app.follow() instanceof SplashScreenActivity);
        assertFalse(app.prefs().getBoolean("AppTour", false));
    }

    @Test
    public void slideTourStoresDoneOrSkippedAndOpensPairing() {
        app.launch(IntroActivity.class);
        app.tapText("SKIP");
        assertTrue(app.follow() instanceof QrScanActivity);
        // The default of true means the assert passes only if SKIP wrote false.
        assertFalse(app.prefs().getBoolean("tourStatus", true));

        app.launch(IntroActivity.class);
        // Six taps on NEXT go from the first slide to the seventh, where DONE is shown.
        for (int slide = 1; slide < 7; slide++) {
            app.tapText("NEXT");
        }
        app.tapText("DONE");
        assertTrue(app.prefs().getBoolean("tourStatus", false));
        assertTrue(app.follow() instanceof QrScanActivity);
    }

    @Test
    public void launchGateOpensTheDashboardOfTheSavedAppliance() {
        app.prefs().edit().putString("hostName", "127.0.0.1").apply();
        app.launch(SplashScreenActivity.class);
        app.settle();
        assertTrue(app.follow() instanceof DashboardActivity);
        // The AppDriver constructor reset MY_IP to "", so this value must have been set by the
        // launch gate after the probe.
        assertEquals("127.0.0.1", Constants.MY_IP);
    }

    @Test
    public void launchGateFallsBackToPairing() throws Exception {
        // nothing saved
        app.launch(SplashScreenActivity.class);
        // With no saved address, pairing opens without any request, so no settle is needed.
        assertTrue(app.follow() instanceof QrScanActivity);

        // the appliance refuses
        app.prefs().edit().putString("hostName", "127.0.0.1").apply();
        appliance.state().put("pairing", "off");
        app.launch(SplashScreenActivity.class);
        app.settle();
        assertTrue(app.follow() instanceof QrScanActivity);

        // nothing answers: the unreadable replies are retried, then pairing opens
        appliance.stop();
        app.launch(SplashScreenActivity.class);
        app.settle();
        assertTrue(app.follow() instanceof QrScanActivity);
        // Starting it again gives tearDown a running appliance to stop.
        appliance = StandInAppliance.start();
    }

    @Test
    public void launchGateWithoutNetworkAsksToTryAgain() {
        app.prefs().edit().putString("hostName", "127.0.0.1").apply();
        app.wifi(false);
        app.launch(SplashScreenActivity.class);
        // Without Wi-Fi the gate shows a "Try again" dialog and starts nothing.
        assertTrue(app.screenText().contains("Try again"));
        assertNull(app.follow());

        app.wifi(true);
        // Tapping the dialog's positive button after Wi-Fi returns reruns the probe, which then
        // leads to the dashboard.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(app.follow() instanceof DashboardActivity);
    }

    /** A first start: the launch gate opens pairing, whose camera reads the code. */
    private void scan(String code) {
        app.launch(SplashScreenActivity.class);
        QrScanActivity scan = (QrScanActivity) app.follow();
        // The scan result is handed straight to the activity, so no camera is involved.
        scan.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void scannedCodeIsProbedSavedAndOpensTheDashboard() {
        scan("127.0.0.1&serial=TF-0042");
        app.settle();
        // Only the host part before "&" is saved as the appliance address.
        assertEquals("127.0.0.1", app.prefs().getString("hostName", ""));
        assertTrue(app.follow() instanceof DashboardActivity);
    }

    @Test
    public void refusedPairingShowsTheAppliancesMessage() throws Exception {
        appliance.state().put("pairing", "off");
        scan("127.0.0.1");
        app.settle();
        // The toast repeats the message the appliance sent with its refusal.
        assertEquals("Pairing is switched off on this firewall", ShadowToast.getTextOfLatestToast());
        assertNull(app.follow());
        // A refused pairing saves no address.
        assertEquals("", app.prefs().getString("hostName", ""));
    }

    @Test
    public void unresolvableCodeShowsTheFailureAndScanningGoesOn() {
        // Names under .invalid never resolve, so the connection fails before any request reaches
        // the appliance.
        scan("no-such-appliance.invalid");
        app.settle();
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
        assertNull(app.follow());
        ((QrScanActivity) app.current).handleResult(new Result("127.0.0.1", null, null, BarcodeFormat.QR_CODE));
        app.settle();
        assertTrue(app.follow() instanceof DashboardActivity);
    }

    @Test
    public void theLaunchGateAndPairingStillWorkAfterThePhoneIsTurned() {
        app.launch(SplashScreenActivity.class);
        app.follow();
        app.rotate();
        // The pairing screen keeps its prompt after the turn and still handles a scan.
        assertTrue(app.screenText().contains("Scan the QR code"));
        ((QrScanActivity) app.current).handleResult(new Result("127.0.0.1", null, null, BarcodeFormat.QR_CODE));
        app.settle();
        assertTrue(app.follow() instanceof DashboardActivity);

        app.launch(SplashScreenActivity.class);
        // The turn happens while the splash screen is probing. Because rotate() runs delayed work,
        // the dashboard has already been started when follow() is called.
        app.rotate();
        assertTrue(app.screenText().contains("Connecting to your firewall"));
        assertTrue(app.follow() instanceof DashboardActivity);
    }
}
