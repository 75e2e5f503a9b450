/*
 * Robolectric tests that feed data-only push messages directly into the app's
 * FirebaseMessagingService subclasses. They check the posted notifications, then open each content
 * intent through AppDriver and check which screen shows and what text it holds. A third test sends
 * broadcasts to the app's receivers and checks the toast, the dashboard count tiles and UDP
 * datagrams caught on a loopback socket. A StandInAppliance runs during every test so that screens
 * which load data get answers. The push, tap and tile helpers at the end carry the steps the tests
 * share.
 */
package com.ralsator.thingzfirewall.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralsator.thingzfirewall.AppDriver;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.StandInAppliance;
import com.ralsator.thingzfirewall.activity.AIThreatActivity;
import com.ralsator.thingzfirewall.activity.AlarmsActivity;
import com.ralsator.thingzfirewall.activity.DashboardActivity;
import com.ralsator.thingzfirewall.activity.NetworkDevicesActivity;
import com.ralsator.thingzfirewall.activity.NetworkDevicesSetupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/** Push messages to notifications to screens, and the app's broadcast receivers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PushNotificationsTest {
    private StandInAppliance appliance;
    private AppDriver app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // an address left by an earlier test would make the launcher skip the splash screen
        appliance = StandInAppliance.start();
        app = new AppDriver();
        notifications = app.app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() throws Exception {
        appliance.stop();
    }

    @Test
    public void pushMessagesPostNotificationsThatOpenTheirScreens() {
        app.startPaired();
        push(MyFirebaseMessagingService.class, "action", "3", "title", "Firmware", "message", "Firmware 2.5.0 is out");
        // The shadow looks notifications up by id. This test expects the first service to post its
        // three messages as ids 0, 1 and 2 in push order, so reordering the pushes breaks these
        // lookups.
        Notification alarm = shadowOf(notifications).getNotification(0);
        assertEquals("Firmware", alarm.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Firmware 2.5.0 is out", alarm.extras.getString(NotificationCompat.EXTRA_BIG_TEXT));
        // The expected text differs from the pushed message, so the screen shows what it loads
        // rather than the notification's body.
        assertTrue(tap(alarm, AlarmsActivity.class).contains("Firmware 2.5.0 is available for your firewall"));

        push(MyFirebaseMessagingService.class, "action", "5", "title", "AI Detection", "message", "Port scan",
                "src_ip", "45.155.205.23", "dest_ip", "192.168.1.50");
        Notification threat = shadowOf(notifications).getNotification(1);
        // For action 5 the source and destination addresses are added on a second line, joined by
        // the arrow character U+279E.
        assertEquals("Port scan\n45.155.205.23\u279E192.168.1.50", threat.extras.getString(NotificationCompat.EXTRA_BIG_TEXT));
        assertTrue(tap(threat, AIThreatActivity.class).contains("Port scan across 1,024 ports"));

        // a new device: the list marks the device named by its MAC (Kids-iPad, row 2), a tap opens its setup
        push(MyFirebaseMessagingService.class, "action", "1", "title", "New device", "message", "Kids-iPad joined",
                "mac", "8c:85:90:4e:d2:17");
        tap(shadowOf(notifications).getNotification(2), NetworkDevicesActivity.class);
        RecyclerView devices = app.find(R.id.RV_Devices);
        // Only the row whose MAC was pushed shows its status icon. Row 0 serves as a row that must
        // stay hidden.
        assertEquals(View.VISIBLE, devices.getChildAt(2).findViewById(R.id.IV_status).getVisibility());
        assertEquals(View.GONE, devices.getChildAt(0).findViewById(R.id.IV_status).getVisibility());
        devices.getChildAt(2).findViewById(R.id.CL_main).performClick();
        // The setup screen is only recorded by the shadow as the next started activity; it is not
        // created here.
        assertEquals(NetworkDevicesSetupActivity.class.getName(),
                shadowOf(app.app).getNextStartedActivity().getComponent().getClassName());

        // MyFirebaseMessaing reads a body key and posts under id 555. Its notification's channel
        // must exist, so the service has to create it before posting.
        push(MyFirebaseMessaing.class, "body", "3 new alarms");
        Notification kotlin = shadowOf(notifications).getNotification(555);
        assertEquals("3 new alarms", kotlin.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertNotNull(notifications.getNotificationChannel(kotlin.getChannelId()));
        tap(kotlin, AlarmsActivity.class);
    }

    @Test
    public void aMessageWithoutAKnownActionPostsNothing() {
        // the service requires an action: it throws before posting anything
        assertThrows(NullPointerException.class,
                () -> push(MyFirebaseMessagingService.class, "title", "Alert", "message", "no action"));
        // An action the service does not handle (9) raises no exception and posts nothing, so
        // after both pushes the count is still 0.
        push(MyFirebaseMessagingService.class, "action", "9", "title", "Alert", "message", "unknown action");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void receiversActOnTheirBroadcasts() throws Exception {
        DashboardActivity dashboard = app.startPaired();
        // The device and threat counts are read before the broadcasts. The check below can then
        // show that they stay unchanged while tile 0 becomes 1.
        int devices = tile(dashboard, 1);
        int threats = tile(dashboard, 2);
        push(MyFirebaseMessagingService.class, "action", "3", "title", "Firmware", "message", "Firmware 2.5.0 is out");
        // The receiver shows the notification_event extra as a toast. settle lets posted work run
        // before the toast and the tiles are read.
        app.app.sendBroadcast(new Intent(app.app, NotificationReciever.class).putExtra("notification_event", "New alarm"));
        app.settle();
        assertEquals("New alarm", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1, devices, threats), Arrays.asList(tile(dashboard, 0), tile(dashboard, 1), tile(dashboard, 2)));

        // the discovery datagram goes to the Wi-Fi broadcast address, here 127.0.0.1 (/32)
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = -1;
        shadowOf(app.app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        // The socket binds loopback port 1888, where the datagram is expected. The 5-second
        // timeout makes receive fail the test instead of hanging when nothing arrives.
        try (DatagramSocket discovery = new DatagramSocket(1888, InetAddress.getLoopbackAddress())) {
            discovery.setSoTimeout(5000);
            // it sends once per connection: on Wi-Fi, and again after Wi-Fi dropped and came back
            shadowOf(app.app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
            for (int i = 0; i < 2; i++) {
                app.wifi(false);
                app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                app.settle();
                app.wifi(true);
                app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                app.settle();
                // An 8-byte buffer is enough to show that the payload is exactly one byte, because
                // only the received length is compared.
                DatagramPacket packet = new DatagramPacket(new byte[8], 8);
                discovery.receive(packet);
                assertArrayEquals(new byte[] {1}, Arrays.copyOf(packet.getData(), packet.getLength()));
            }
        }
    }

    /**
     * data holds alternating keys and values, so an odd count throws on the last key. The service
     * is built by Robolectric and onMessageReceived is called directly, skipping Firebase
     * delivery; the bundle's strings become the message's data.
     */
    private void push(Class<? extends FirebaseMessagingService> service, String... data) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        Robolectric.setupService(service).onMessageReceived(new RemoteMessage(bundle));
    }

    /** Taps a notification: opens its intent as the system would, and returns the screen's text. */
    private String tap(Notification notification, Class<?> screen) {
        // Robolectric's shadow keeps the Intent the PendingIntent was made from, and that Intent
        // is what gets opened. Checking the screen's class before returning its text makes a tap
        // that lands elsewhere fail here.
        app.open(shadowOf(notification.contentIntent).getSavedIntent());
        app.settle();
        app.show("from notification");
        assertEquals(screen, app.current.getClass());
        return app.screenText();
    }

    /**
     * getChildAt counts only laid-out rows, so position means a tile currently on screen. The
     * tests read positions 0, 1 and 2 with the list at its top.
     */
    private static int tile(DashboardActivity dashboard, int position) {
        RecyclerView counts = dashboard.findViewById(R.id.rv_counts);
        return ((ArcProgress) counts.getChildAt(position).findViewById(R.id.arc_progress)).getProgress();
    }
}
