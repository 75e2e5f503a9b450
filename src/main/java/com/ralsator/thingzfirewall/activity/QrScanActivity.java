/*
 * Scans a QR code with the camera, takes the text before its first "&" as a host name, resolves
 * that name off the main thread and sends a "/working" request to the resolved address through
 * JsonTaskFirewall. When the JSON reply has "status" equal to "true", its "response" value is kept
 * in Constants.MY_IP and in the "hostName" preference, then DashboardActivity opens and this
 * screen closes. Any other status shows the response text and resumes scanning. A failed lookup
 * shows a toast if Wi-Fi is connected, or a retry dialog if not. The scanner view exists only
 * after camera permission is granted.
 */
package com.ralsator.thingzfirewall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.zxing.Result;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.Utility;

import java.net.InetAddress;
import java.util.Objects;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

public class QrScanActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener, ZXingScannerView.ResultHandler, Utility.ScanQRCodeAgain {
    private ZXingScannerView mScannerView;
    private FrameLayout content_frame;
    /**
     * Mirrors the torch state so that ternFlash can flip the torch and its icon together; it
     * starts off.
     */
    private boolean flashState = false;
    private SharedPreferences sharedPreferences;
    private ImageView imgFlash;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);
        iniViews();
    }


    private void iniViews() {
        sharedPreferences=getSharedPreferences(Constants.SP_APPLICATION, MODE_PRIVATE);
        content_frame =  findViewById(R.id.content_frame);
        imgFlash =  findViewById(R.id.imgFlash);
        // When permission is missing, checkpermissions asks for it and returns false, so the
        // scanner is created later in onRequestPermissionsResult.
        if (checkpermissions(this)) {
            mScannerView = new ZXingScannerView(this);
            content_frame.addView(mScannerView);
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }

    }


    @Override
    public void onJSONResponseListener(Object data) {
        // The reply is expected to be a String or null; a null reply goes to checkProgressStatus
        // instead of being parsed.
        String response = (String) data;
        if (response != null) {
            try {
                JSONObject object = new JSONObject(response);
                // A reply without "status" or "response" makes getString throw, which lands in the
                // catch below.
                if (object.getString("status").equals("true")) {
                    Constants.MY_IP = object.getString("response");
                    sharedPreferences.edit().putString("hostName", object.getString("response")).apply();
                    startActivity(new Intent(this,DashboardActivity.class));
                    finish();
                } else {
                    Toast.makeText(this, object.getString("response"), Toast.LENGTH_SHORT).show();
                    // The scanner delivers no more results after handleResult until the preview is
                    // resumed, so a rejected code needs this call before the user can scan again.
                    mScannerView.resumeCameraPreview(this);
                }
                Utility.hideProgress();
            } catch (Exception e ){
                e.printStackTrace();
                Utility.checkProgressStatus(this);
            }
        }else {
            Utility.checkProgressStatus(this);
        }
    }

    /**
     * Runs the same lookup as ipThread, but on the calling thread; on failure it hands off to
     * ipThread when Wi-Fi is connected.
     */
    private void ipThread2(final String longUrl) {

        try {
            // Only the part before the first "&" is resolved, so "fw.local&x=1" gives "fw.local";
            // text without "&" is used whole.
            String host=longUrl.split("&")[0];
            InetAddress inetAddress = InetAddress.getByName(host);
            String ip = inetAddress.getHostAddress();
            Log.e(Constants.TAG, "ipppp " + ip);
            new JsonTaskFirewall(this, new JSONObject(), ip).execute("/working");
        } catch (Exception e) {
            if (Utility.isWifiConnected(this)) {
                ipThread(longUrl);
            } else {
                alertInternet(longUrl);
            }
            e.printStackTrace();
        }
    }

    private void ipThread(final String longUrl) {
        // Name lookup is network I/O, which Android forbids on the main thread, so it runs on
        // AsyncTask's shared executor.
        AsyncTask.execute(() -> {
            try {
                String host = longUrl.split("&")[0];
                InetAddress inetAddress = InetAddress.getByName(host);
                String ip = inetAddress.getHostAddress();
                Log.e(Constants.TAG, "ipppp " + ip);
                new JsonTaskFirewall(this, new JSONObject(), ip).execute("/working");
            } catch (Exception e) {
                // A failed lookup while Wi-Fi is connected is shown as a failed check is, and
                // scanning resumes. Otherwise the user is asked to try again.
                if (Utility.isWifiConnected(this)) {
                    runOnUiThread(() -> {
                        Toast.makeText(this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                        mScannerView.resumeCameraPreview(this);
                        Utility.hideProgress();
                    });
                } else {
                    // Dialogs must be shown on the main thread
                    runOnUiThread(() -> alertInternet(longUrl));
                }
                e.printStackTrace();
            }
        });
    }

    public void ternFlash(View v) {
        if (!flashState) {
            Glide.with(QrScanActivity.this)
                    .load(R.drawable.ic_flash_off)
                    .into(imgFlash);
            mScannerView.setFlash(true);
            flashState = true;
        } else {
            Glide.with(QrScanActivity.this)
                    .load(R.drawable.ic_flashhome)
                    .into(imgFlash);
            mScannerView.setFlash(false);
            flashState = false;
        }
    }

    @Override
    public void handleResult(Result result) {
        // A 200 ms vibration confirms the scan; requireNonNull throws if the device returns no
        // vibrator service.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        Objects.requireNonNull(vibrator).vibrate(200);
        // The progress shown here is hidden again by onJSONResponseListener or by the lookup
        // failure paths.
        Utility.showProgress(this);
        Log.e(Constants.TAG, result.toString());
        ipThread(result.toString());
    }

    public void alertInternet(String link) {
        // The dialog can't be cancelled, so the user leaves it only through "Try again", which
        // repeats the lookup on the same scanned text.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.connection_failed))
                .setMessage(getResources().getString(R.string.no_internet_connection))
                .setCancelable(false)
                .setIcon(R.drawable.ic_warning)
                .setPositiveButton("Try again", (dialog, which) -> {
                    dialog.dismiss();
                    ipThread(link);
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is restarted only when the scanner was created (permission granted) and is
        // visible.
        if(mScannerView!=null && mScannerView.isShown()){
            mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            mScannerView.startCamera();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mScannerView!=null && mScannerView.isShown()) {
            mScannerView.stopCamera();           // Stop camera on pause
        }
    }

    /**
     * Request code 1 must match the value tested in onRequestPermissionsResult.
     */
    public boolean checkpermissions(final Activity context) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        ) {
            return true;
        } else {
            ActivityCompat.requestPermissions(
                    context, new String[]{android.Manifest.permission.CAMERA}, 1);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result from an interrupted request, shows a non-cancelable dialog
        // whose button asks again, so the screen keeps asking until permission is granted.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mScannerView = new ZXingScannerView(this);
            content_frame.addView(mScannerView);
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.warning))
                    .setMessage("Please accept camera permission")
                    .setIcon(R.drawable.ic_warning)
                    .setPositiveButton("Accept", (dialog, id) -> checkpermissions(this))
                    .setCancelable(false)
                    .show();

        }
    }

    @Override
    public void scanQrAgain(String scanAgain) {
        // Only the exact string "true" resumes the preview; any other value leaves scanning
        // paused.
        if(!scanAgain.isEmpty() && scanAgain.equals("true")){
            if(mScannerView!=null){
                mScannerView.resumeCameraPreview(this);
            }
        }
    }
}
