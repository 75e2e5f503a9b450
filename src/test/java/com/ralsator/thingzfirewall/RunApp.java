/*
 * Drives the whole app once, from the intro screen through pairing, printing and saving each
 * screen along the way. run taps through the tour buttons and then the scan button, and follows
 * every activity that is started. If the QR scanner ends up on top, run feeds it a decoded result
 * built from the qr system property and follows whatever that opens. followAll keeps following
 * until AppDriver.follow returns null.
 */
package com.ralsator.thingzfirewall;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralsator.thingzfirewall.activity.IntroActivity2;
import com.ralsator.thingzfirewall.activity.QrScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric (its host on this machine) against the stand-in appliance
 * already running on 127.0.0.1:5002: the launcher activity, the tour, pairing by the QR text the
 * camera would read (-Dqr=..., default 127.0.0.1), then every activity the app starts, each
 * screen printed and saved as target/screens/*.png. See README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class RunApp {

    @Test
    public void run() {
        AppDriver app = new AppDriver();
        app.launch(IntroActivity2.class);
        app.settle();
        app.show("tour");
        // The tour pages are advanced in this order, and every tap is followed by a show, so each
        // page is captured.
        for (int button : new int[] {R.id.welcome, R.id.next2, R.id.next3, R.id.goToWifi}) {
            app.tap(button);
            app.show("tour");
        }
        app.tap(R.id.scanQr);
        followAll(app);
        // Pairing happens only if the scan button actually brought up QrScanActivity; otherwise
        // the run ends after the tour.
        if (app.current instanceof QrScanActivity) {
            String qr = System.getProperty("qr", "127.0.0.1");
            ((QrScanActivity) app.current).handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
            app.settle();
            app.show("scanned " + qr);
            followAll(app);
        }
    }

    /**
     * Each non-null follow means a new activity is current, so it is settled and shown before the
     * loop looks for the next one.
     */
    private static void followAll(AppDriver app) {
        while (app.follow() != null) {
            app.settle();
            app.show("opened");
        }
    }
}
