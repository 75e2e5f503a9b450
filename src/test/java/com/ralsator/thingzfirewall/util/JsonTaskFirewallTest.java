/*
 * Robolectric tests that run JsonTaskFirewall against a StandInAppliance, which is started before
 * each test and stopped after it. Each test builds a task, executes it against a path, waits for
 * the background work, then idles the main looper so the reply reaches the Screen listener. It
 * then checks the reply, the appliance's state or Constants.EXCEPTION.
 */
package com.ralsator.thingzfirewall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.ralsator.thingzfirewall.StandInAppliance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The transport, built as SplashScreenActivity builds it, against the stand-in appliance. */
@RunWith(RobolectricTestRunner.class)
public class JsonTaskFirewallTest {

    /** A context that takes the reply, as the screens do. */
    static class Screen extends ContextWrapper implements JsonTaskFirewall.JSONResponseListener {
        /**
         * Holds the last response given to the listener. It stays null until the listener runs,
         * which these tests only see after idling the main looper.
         */
        Object reply;

        Screen(Context base) {
            super(base);
        }

        @Override
        public void onJSONResponseListener(Object response) {
            reply = response;
        }
    }

    private StandInAppliance appliance;
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        appliance = StandInAppliance.start();
        screen = new Screen(ApplicationProvider.getApplicationContext());
        // HTTPS mode, stored as SplashScreenActivity stores it
        Constants.NetworkMode = Constants.NetworkModeHttps;
        // The mode is set both in the static field and in the application's stored preferences, so
        // code reading either source sees HTTPS mode.
        screen.getSharedPreferences(Constants.SP_APPLICATION, Context.MODE_PRIVATE).edit()
                .putString(Constants.NetworkModeKey, Constants.NetworkMode).apply();
    }

    @After
    public void tearDown() throws Exception {
        appliance.stop();
    }

    private Object probe() throws Exception {
        // The third argument names the appliance address. The JSON-payload test instead sets
        // Constants.MY_IP and uses the two-argument constructor.
        JsonTaskFirewall task = new JsonTaskFirewall(screen, new JSONObject(), "127.0.0.1");
        task.execute("/working");
        // get waits up to 20 seconds for the background work. The main looper is then idled so
        // work posted to it, such as the call that fills screen.reply, runs before reply is read.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.reply;
    }

    @Test
    public void workingProbeReachesTheApplianceOverTheBundledCertificate() throws Exception {
        JSONObject reply = new JSONObject((String) probe());
        assertEquals("true", reply.getString("status"));
        // The response field must echo the loopback address the task was pointed at.
        assertEquals("127.0.0.1", reply.getString("response"));
        assertEquals("Success", Constants.EXCEPTION);
    }

    @Test
    public void aJsonPayloadReachesTheAppliance() throws Exception {
        // the mode change as FirewallModeActivity builds it for a JSON body
        Constants.MY_IP = "127.0.0.1";
        JsonTaskFirewall task = new JsonTaskFirewall(screen, new JSONObject().put("mode", "dhcp"));
        task.execute(Constants.URL_CHANGE_MODE);
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject reply = new JSONObject((String) screen.reply);
        assertEquals("True", reply.getString("status"));
        // Checks that the mode reached the appliance's state, not only that the appliance answered
        // True.
        assertEquals("dhcp", appliance.state().get("mode"));
    }

    @Test
    public void nothingListeningGivesAnEmptyReplyAndRecordsTheFailure() throws Exception {
        // With nothing listening the connection fails, so the listener gets an empty string and
        // EXCEPTION ends up holding something other than Success.
        appliance.stop();
        assertEquals("", probe());
        assertNotEquals("Success", Constants.EXCEPTION);
    }
}
