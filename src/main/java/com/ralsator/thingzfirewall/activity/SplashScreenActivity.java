/*
 * Decides at launch where the app goes next by probing the firewall host saved in shared
 * preferences. onCreate sets HTTPS network mode and seeds a Wi-Fi password default. If Wi-Fi is up
 * and a host name is stored, it sends a request to "/working" on that host; with no stored host it
 * opens QrScanActivity, and without Wi-Fi it shows alertInternet. The reply comes back through
 * onJSONResponseListener, which opens DashboardActivity on a "true" status, falls back to
 * QrScanActivity on any other status, and re-probes on a null or unparsable reply. hostName and
 * probeAttempts are shared by onCreate, the listener and the retry dialog, which together cap the
 * probes at three.
 */
package com.ralsator.thingzfirewall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.Utility;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {
    private SharedPreferences sharedPreferences;
    public static final int RequestPermissionCode = 1;
    /**
     * Saved host, read once in onCreate; every retry probes this same value, and while it is empty
     * the fallbacks go to QrScanActivity instead of retrying.
     */
    private String hostName = "";
    private int ipLstNum = 0;
    /**
     * Number of /working probes sent so far. Retries fire only while it is below 3: the first
     * probe sets it to 1 and two retries raise it to 2 and then 3, so three probes are the most
     * before giving up.
     */
    private int probeAttempts = 0;
    private int timeOut = 0;
    private String currentHostName = "";
    String CURRENT_RESPONSE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sharedPreferences = getSharedPreferences(Constants.SP_APPLICATION, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        setContentView(R.layout.activity_splash_screen_);
        changeStatusBarColor();
        // Sets the static mode and persists the same value so that both places agree.
        Constants.NetworkMode = Constants.NetworkModeHttps;
        editor.putString(Constants.NetworkModeKey, Constants.NetworkMode).apply();
        // Seeds the Wi-Fi password only when none is stored, so a value saved earlier is never
        // overwritten.
        if (sharedPreferences.getString("wifiPassword", "").equals("")) {
            editor.putString("wifiPassword", "WIFI_PASSWORD_PLACEHOLDER").apply();
        }
        hostName = sharedPreferences.getString("hostName", "");
        // Without Wi-Fi no probe is sent; the dialog's Try again button restarts the decision.
        if (Utility.isWifiConnected(SplashScreenActivity.this)) {
            if (!hostName.isEmpty()) {
                // Counts this first probe so that the retry limit in the listener and the dialog
                // allows two more.
                probeAttempts = 1;
                currentHostName = hostName;
                // The reply is handled in onJSONResponseListener, and the splash layout stays up
                // until then.
                new JsonTaskFirewall(SplashScreenActivity.this, new JSONObject(), currentHostName).execute("/working");
            } else {
                startActivity(new Intent(SplashScreenActivity.this, QrScanActivity.class));
                finish();
            }
        } else {
            alertInternet();
        }
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onJSONResponseListener(Object json) {
        String response = (String) json;
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only the exact string "true" counts as success. The "response" field becomes
                // both the stored host name and Constants.MY_IP, so the next launch probes the
                // host that the device reported.
                if (jsonObject.getString("status").equals("true")) {
                    sharedPreferences.edit().putString("hostName", jsonObject.getString("response")).apply();
                    Constants.MY_IP = jsonObject.getString("response");
                    startActivity(new Intent(SplashScreenActivity.this, DashboardActivity.class));
                    finish();
                } else {
                    if (Utility.isWifiConnected(SplashScreenActivity.this)) {
                        startActivity(new Intent(SplashScreenActivity.this, QrScanActivity.class));
                        finish();
                    } else {
                        alertInternet();
                    }
                }
            } catch (Exception e) {
                // Reached when the reply is not JSON or lacks "status" or "response". It is
                // treated like a missing reply and retried while attempts remain.
                e.printStackTrace();
                if (!hostName.isEmpty() && probeAttempts < 3) {
                    if (Utility.isWifiConnected(SplashScreenActivity.this)) {
                        currentHostName = hostName;
                        new JsonTaskFirewall(SplashScreenActivity.this, new JSONObject(), currentHostName).execute("/working");
                        // Once the counter reaches 3, the next failure takes the else branch below
                        // and opens QR scanning.
                        probeAttempts += 1;
                    } else {
                        alertInternet();
                    }
                } else {
                    if (Utility.isWifiConnected(SplashScreenActivity.this)) {
                        startActivity(new Intent(SplashScreenActivity.this, QrScanActivity.class));
                        finish();
                    } else {
                        alertInternet();
                    }
                }
            }
        } else {
            // A null reply follows the same retry-then-QR-scan rule as an unparsable one.
            if (!hostName.isEmpty() && probeAttempts < 3) {
                if (Utility.isWifiConnected(SplashScreenActivity.this)) {
                    currentHostName = hostName;
                    new JsonTaskFirewall(SplashScreenActivity.this, new JSONObject(), currentHostName).execute("/working");
                    probeAttempts += 1;
                } else {
                    alertInternet();
                }
            } else {
                if (Utility.isWifiConnected(SplashScreenActivity.this)) {
                    startActivity(new Intent(SplashScreenActivity.this, QrScanActivity.class));
                    finish();
                } else {
                    alertInternet();
                }
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled; its only way out is Try again, which reruns the
     * retry rule. While Wi-Fi is still down it opens this dialog again, so the user stays here
     * until Wi-Fi returns.
     */
    public void alertInternet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(getResources().getString(R.string.connection_failed))
                .setMessage(getResources().getString(R.string.no_internet_connection))
                .setCancelable(false)
                .setIcon(R.drawable.ic_warning)
                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Shares the retry limit with the listener, so a press after three probes
                        // goes to QR scanning rather than probing again.
                        if (!hostName.isEmpty() && probeAttempts < 3) {
                            if (Utility.isWifiConnected(SplashScreenActivity.this)) {
                                currentHostName = hostName;
                                new JsonTaskFirewall(SplashScreenActivity.this, new JSONObject(), currentHostName).execute("/working");
                                probeAttempts += 1;
                            } else {
                                alertInternet();
                            }
                        } else {
                            if (Utility.isWifiConnected(SplashScreenActivity.this)) {
                                startActivity(new Intent(SplashScreenActivity.this, QrScanActivity.class));
                                finish();
                            } else {
                                alertInternet();
                            }
                        }
                    }
                })
                .show();
    }
}
