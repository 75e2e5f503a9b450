/*
 * Static helpers shared by the screens: connectivity checks, alert dialogs, switching the
 * CheckConnectivity receiver on and off, UDP broadcast discovery, a shared progress dialog and
 * date-string conversion. sendReccursiveDiscoveryMessage reschedules itself every two seconds and
 * calls SendDiscoveryMsg until Constants.ReceivedIPAddress becomes non-null. The static
 * progressDialog is the one dialog that showProgress, hideProgress and checkProgressStatus all
 * work on, so only one is tracked at a time.
 */
package com.ralsator.thingzfirewall.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ralsator.thingzfirewall.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utility {

    public static String masterId = "IRR-M1";
    static String masterIpAddress = "192.168.2.1";
    static String serverIpAddress = "10.11.16.123";
    /**
     * Log tag used by SendDiscoveryMsg.
     */
    static String tag = ".com.thingsxess.Services";
    /**
     * Replaced on every showProgress call without dismissing a dialog already held; hideProgress
     * clears it.
     */
    private static ProgressDialog progressDialog;

    /**
     * Returns true when Wi-Fi is connected or mobile data is switched on, even if mobile data has
     * no connection. The reflective lookup runs before the Wi-Fi check, so if it fails, or if
     * mWifi is null, the catch returns false even while Wi-Fi is connected.
     */
    public static boolean isWifiConnected(Context context) {
        boolean status = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            final String connectivityManagerName = connManager.getClass().getName();
            final Class<?> connectivityManagerClass = Class.forName(connectivityManagerName);
            // getDeclaredMethod finds only methods declared on that exact runtime class, not
            // inherited ones; setAccessible lets a non-public method be invoked.
            final Method getMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            final boolean mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(connManager);
            if (mWifi.isConnected() || mobileDataEnabled)
                status = true;
            else
                status = false;

        } catch (Exception e) {
            status = false;
        }
        return status;
    }

    /**
     * Sends one ping and treats exit code 0 as reachable. waitFor blocks the calling thread until
     * ping exits, and any exception yields false.
     */
    public static Boolean isOnline() {
        try {
            Process p1 = Runtime.getRuntime().exec("ping -c 1 www.google.com");
            int returnVal = p1.waitFor();
            boolean reachable = (returnVal == 0);
            return reachable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true on the first process whose name exactly equals packageName; a null process list
     * gives false.
     */
    public static boolean isAppRunning(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {

            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void alertMessage(Context context, String title, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_warning)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * It cannot be cancelled by back or an outside tap. Its button dismisses the dialog and
     * finishes the activity, so context must be an Activity or the cast throws when the button is
     * clicked.
     */
    public static void alertNoInternet(Context context, String title, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setIcon(R.drawable.ic_warning)
                .setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                }).show();

    }

    /**
     * Enables the manifest-declared CheckConnectivity component. The setting persists across
     * restarts, and DONT_KILL_APP keeps the process running while it changes.
     */
    public static void startBroadcastReceiver(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName compName = new ComponentName(context, CheckConnectivity.class);
        pm.setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Disables the same component, undoing startBroadcastReceiver.
     */
    public static void stoptBroadcastReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, CheckConnectivity.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a looper
     * thread. Each call starts its own two-second chain, so two calls run two retry loops until an
     * address is received.
     */
    public static void sendReccursiveDiscoveryMessage(final Context context) {

        //Time delay for 2 seconds using Handler
        new Handler().postDelayed(new Runnable() {
            public void run() {

                //checking if discovery was send successfully or not
                if (Constants.ReceivedIPAddress == null) {
                    Log.e("Discovery ", "Retry message is Sent");
                    SendDiscoveryMsg(context);
                    sendReccursiveDiscoveryMessage(context);
                }

            }
        }, 2000);
    }

    /**
     * Sends a single UDP datagram containing the byte 1 to port 1888 at the Wi-Fi broadcast
     * address, on an AsyncTask background thread. Errors are printed, and the socket is closed in
     * finally.
     */
    public static void SendDiscoveryMsg(final Context context) {
        new AsyncTask<Void, Void, Void>() {

            DatagramSocket dataSocket;

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    //Formatting the IpAddress to send
                    InetAddress ipAddress = getIpAddress(context);

                    //DiscoveryMessage
                    byte[] bytes = {1};
                    int size = 1;

                    //Preparing datagram to send msg
                    DatagramPacket dataPacket = new DatagramPacket(bytes, size, ipAddress, 1888);
                    dataSocket = new DatagramSocket();
                    // Sending to a broadcast address requires SO_BROADCAST to be set on the
                    // socket.
                    dataSocket.setBroadcast(true);

                    //Sending msg udp packet as a broadcast
                    dataSocket.send(dataPacket);
                    Log.e(tag, "meassage send Discovery to " + ipAddress.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Stays null if getIpAddress or socket creation threw, hence the check.
                    if (dataSocket != null)
                        dataSocket.close();
                }
                return null;
            }

        }.execute();
    }

    /**
     * Sets every host bit of the Wi-Fi address: (ip & mask) | ~mask. With a mask whose last octet
     * is 0, the first three octets come from the address and the last becomes 255.
     */
    public static InetAddress getIpAddress(Context context) throws IOException {

        // computing the broadcast address of the Wi-Fi network
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // DhcpInfo stores the first octet in the lowest byte, so k = 0 extracts bits 0–7 as
            // the first byte of the address.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    /**
     * Configures and shows a dialog owned by the caller; the static one is not touched.
     */
    public static void progressDialog(Context context, ProgressDialog progressDialog) {
        progressDialog.setMessage(context.getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Builds a new non-cancelable loading dialog and stores it statically for hideProgress and
     * checkProgressStatus. Failures such as a context with no window are only printed.
     */
    public static void showProgress(Context context) {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the dialog is showing, and in that case the reference is kept. Otherwise
     * it dismisses the dialog and clears the reference, so the next showProgress starts fresh.
     */
    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void hideProgress(Context mContext) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * After 15 seconds, if the given dialog is still showing, it is dismissed and an error toast
     * appears. The check runs on the Looper of the thread that called this.
     */
    public static void checkDialogStatus(final Context context, final ProgressDialog progressDialog) {
        //Time delay for 15 seconds using Handler
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    //checking if progress bar is active
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "Some thing went wrong!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 15000);
    }

    /**
     * After 5 seconds, if the shared dialog is still showing, it is dismissed and replaced by a
     * non-cancelable warning. Its Try Again button casts context to ScanQRCodeAgain and calls
     * scanQrAgain("true"), so context must implement that interface.
     */
    public static void checkProgressStatus(final Context context) {
        //Time delay for 5 seconds using Handler
        new Handler().postDelayed(() -> {
            try {
                //checking if progress bar is active
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    new AlertDialog.Builder(context)
                            .setTitle("Warning")
                            .setIcon(R.drawable.ic_warning)
                            .setMessage("Make sure you are connected with same network where Thingz Firewall is running")
                            .setCancelable(false)
                            .setPositiveButton("Try Again", (dialog, which) -> {
                                ((ScanQRCodeAgain) context).scanQrAgain("true");
                            }).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, 5000);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone into epoch milliseconds and
     * returns 0 for unparseable text. A null argument is not caught here.
     */
    public static long StringtoTimestamp(String stringDate) {

        // A new SimpleDateFormat is created on each call, so no instance is shared between
        // threads.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  //specify your String's format

        try {
            return dateFormat.parse(stringDate).getTime();   //the timestamp (in millis) of the date
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Returns only the time of day, so an input whose time part is 14:07:09 gives "14:07:09".
     * Unparseable input becomes timestamp 0 and is formatted as the epoch in the local zone, while
     * other exceptions, such as a null argument, return "xx".
     */
    public static String DateToTime(String timestamp) {

        DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        try {
            date.setTime(Utility.StringtoTimestamp(timestamp));
            String dateFormatted = formatter.format(date);
            return dateFormatted;
        } catch (Exception e) {
            return "xx";
        }
    }

    /**
     * Callback for the Try Again button in checkProgressStatus; the context passed there must
     * implement it.
     */
    public interface ScanQRCodeAgain {
        void scanQrAgain(String status);
    }

}
