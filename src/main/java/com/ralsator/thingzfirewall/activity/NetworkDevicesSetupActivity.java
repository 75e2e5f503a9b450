/*
 * Shows one network device taken from the launching intent, loads its control statuses, internet
 * status and private and profiled flags from the firewall, and lets the user rename or retype the
 * device and switch private-device mode. Each request method stores a tag in the static
 * CURRENT_RESPONSE, then starts a JsonTaskFirewall with this activity as its listener.
 * onJSONResponseListener chooses its parsing branch by that tag, so the tag must be set before the
 * request starts. The saved network mode decides the format: a JSON body for the http mode, a
 * query string for the https mode, and no request for any other value. A successful update is also
 * written into NetworkDevicesActivity's static list at the row index passed in the intent.
 */
package com.ralsator.thingzfirewall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.adapters.DeviceControlsAdapter;
import com.ralsator.thingzfirewall.model.DeviceControlModel;
import com.ralsator.thingzfirewall.model.DeviceModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkDevicesSetupActivity extends AppCompatActivity implements View.OnClickListener, JsonTaskFirewall.JSONResponseListener {

    /**
     * Private-mode switch: replies set its checked state, and its change listener opens the
     * confirmation dialog.
     */
    private SwitchButton logSwitchButton;
    /**
     * isLogPrivate holds the private flag the firewall last reported; cancelling the dialog puts
     * the switch back to it.
     */
    private Boolean isLogPrivate = false, isProfileCreated = false;
    private ImageView IV_Back;
    private TextView TV_Mac, TV_IP, TV_DeviceType, TV_Edit, TV_cancel, TV_DeviceName;
    private EditText ET_DeviceName;
    private RelativeLayout RL_DeviceType;
    private Spinner SP_DeviceType;
    /**
     * Read by iniIntent from the "deviceIntent" bundle's "deviceData" parcelable. iniViews uses it
     * without a null check, so the launching intent must carry that bundle.
     */
    private DeviceModel model;
    /**
     * Holds is_profiled from the stats reply. A value of 1 selects the profile-deletion warning,
     * and confirming the dialog resets it to 0.
     */
    private int profilecheck;

    private RecyclerView RV_DeviceControl;
    /**
     * Control entries from the stats reply; each stats reply rebuilds the list and each control
     * reply patches one entry in place.
     */
    private List<DeviceControlModel> controlModelList;
    private DeviceControlsAdapter deviceControlsAdapter;
    /**
     * Pattern gives 24-hour time with seconds; 13:05:00 stays "13:05:00", while the 12-hour
     * pattern below would give "01:05 PM".
     */
    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
    /**
     * Static, so every instance of this class shares one pending tag; an empty value matches no
     * case in the response switch.
     */
    public static String CURRENT_RESPONSE = "";
    /**
     * Index of this device's row in NetworkDevicesActivity.devicesList; it is 0 when the intent
     * has no "position" extra.
     */
    private int listPosition;

    /**
     * requestWindowFeature must come before setContentView, and iniIntent before iniViews, because
     * iniViews reads the model and starts the stats request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_profiling_setup);
        iniIntent();
        iniViews();
        IV_Back.setOnClickListener(v -> {
            finish();
        });
        logSwitchButton.setEnableEffect(false);
        // Every change the switch reports goes through the dialog; the new state is sent to the
        // firewall only after the user confirms.
        logSwitchButton.setOnCheckedChangeListener((view, isChecked) -> {

            alertDialogLogs();
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Requests the device's stats by IP and MAC. Without Wi-Fi it shows the no-internet alert and
     * sends nothing. It runs from iniViews and again when the blocking screen reports a change.
     */
    private void onRequest() {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            // Tag set before the request so the reply is parsed by the "URL_Stats" branch.
            CURRENT_RESPONSE = "URL_Stats";
            try {
                // The http mode sends {"ip":…, "mac":…} as JSON; the https mode sends the same two
                // values as "?ip=…&mac=…".
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey)
                        .equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject().put("ip", model.getDeviceIP()).put("mac", model.getDeviceMac())).execute(Constants.URL_Stats);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey)
                        .equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?ip=" + model.getDeviceIP() + "&mac=" + model.getDeviceMac()).execute(Constants.URL_Stats);
                    Log.e("stat", "?ip=" + model.getDeviceIP() + "&mac=" + model.getDeviceMac());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * The model and position are read only when the "deviceIntent" bundle exists; otherwise the
     * model stays null and listPosition stays 0.
     */
    private void iniIntent() {
        Intent data = getIntent();
        if (data != null) {
            Bundle extras = data.getBundleExtra("deviceIntent");
            if (extras != null) {
                model = extras.getParcelable("deviceData");
                listPosition = data.getIntExtra("position", 0);
            }
        }
    }

    /**
     * Binds the views, fills in name, IP and MAC, and sets up the controls grid. It then maps the
     * type code to a label and starts the stats request last, so every view the reply touches is
     * already bound.
     */
    private void iniViews() {
        logSwitchButton = findViewById(R.id.sb_private_user);
        TV_Edit = findViewById(R.id.TV_Edit);
        RV_DeviceControl = findViewById(R.id.RV_DeviceControl);
        TV_cancel = findViewById(R.id.TV_cancel);
        TV_DeviceName = findViewById(R.id.TV_DeviceName);
        TV_DeviceType = findViewById(R.id.TV_DeviceType);
        TV_IP = findViewById(R.id.TV_dest_ip);
        TV_Mac = findViewById(R.id.TV_src_ip);
        IV_Back = findViewById(R.id.IV_Back);
        ET_DeviceName = findViewById(R.id.ET_DeviceName);
        SP_DeviceType = findViewById(R.id.SP_DeviceType);
        RL_DeviceType = findViewById(R.id.RL_DeviceType);

        // Created before the request so the stats reply can clear and fill it.
        controlModelList = new ArrayList<>();

        TV_DeviceName.setText(model.getDeviceName());
        TV_IP.setText(model.getDeviceIP());
        TV_Mac.setText(model.getDeviceMac());

        // Three controls per row; for example, five controls make two rows of 3 and 2.
        RV_DeviceControl.setLayoutManager(new GridLayoutManager(NetworkDevicesSetupActivity.this, 3));
        RV_DeviceControl.setNestedScrollingEnabled(false);
        RV_DeviceControl.setHasFixedSize(true);
        RV_DeviceControl.addItemDecoration(new DividerItemDecoration(NetworkDevicesSetupActivity.this, DividerItemDecoration.VERTICAL));

        // Type codes map to labels: "1" phone, "2" laptop/PC, "4" camera, "5" switch and "6"
        // Google Home; "3" and any other code fall to IoT device. The update reply repeats this
        // mapping, so both places must change together.
        switch (model.getDeviceType()) {

            case "1":
                TV_DeviceType.setText(getResources().getString(R.string.phone));
                break;

            case "2":
                TV_DeviceType.setText(getResources().getString(R.string.laptop_pc));
                break;

            case "4":
                TV_DeviceType.setText(getResources().getString(R.string.camera));
                break;

            case "5":
                TV_DeviceType.setText(getResources().getString(R.string._switch));
                break;

            case "6":
                TV_DeviceType.setText(getResources().getString(R.string.google_home));
                break;

            default:
                TV_DeviceType.setText(getResources().getString(R.string.iot_device));

        }

        TV_Edit.setOnClickListener(this);
        TV_cancel.setOnClickListener(this);
        onRequest();
    }

    /**
     * Hides the progress indicator and, only when the list has entries, attaches a new adapter
     * built with the device MAC. With zero controls no new adapter is set, and the control reply
     * then needs an adapter from an earlier stats reply.
     */
    private void iniRecycler() {
        Utility.hideProgress();
        if (controlModelList.size() > 0) {
            deviceControlsAdapter = new DeviceControlsAdapter(NetworkDevicesSetupActivity.this, controlModelList, model.getDeviceMac());
            deviceControlsAdapter.notifyDataSetChanged();
            RV_DeviceControl.setAdapter(deviceControlsAdapter);
        }
    }

    /**
     * The Edit label doubles as the mode flag. If it reads the "edit" string, the click opens the
     * form; if it reads anything else, the click submits the form. Cancel returns to display mode.
     */
    @Override
    public void onClick(View v) {

        // Cancel keeps whatever was typed in ET_DeviceName; the next Edit replaces it with the
        // model's name.
        if (v == TV_cancel) {

            TV_Edit.setText(getResources().getString(R.string.edit));
            ET_DeviceName.setVisibility(View.GONE);
            TV_DeviceName.setVisibility(View.VISIBLE);
            RL_DeviceType.setVisibility(View.GONE);
            TV_cancel.setVisibility(View.GONE);
            TV_DeviceType.setVisibility(View.VISIBLE);

        } else if (v == TV_Edit) {

            // The mode is found by comparing the label with the localized resource, so the label
            // must only ever be set from those resources.
            if (TV_Edit.getText().toString().equals(getResources().getString(R.string.edit))) {

                TV_Edit.setText(getResources().getString(R.string.update));
                ET_DeviceName.setVisibility(View.VISIBLE);
                TV_DeviceName.setVisibility(View.GONE);
                RL_DeviceType.setVisibility(View.VISIBLE);
                TV_DeviceType.setVisibility(View.GONE);
                TV_cancel.setVisibility(View.VISIBLE);

                // The form always starts from the model, which holds the last name and type the
                // firewall confirmed.
                ET_DeviceName.setText(model.getDeviceName());
                TV_IP.setText(model.getDeviceIP());
                TV_Mac.setText(model.getDeviceMac());

                // Only types "1" and "2" have their own spinner entries. Every other type, "4" to
                // "6" included, selects entry 2; saved from there, types "4" to "6" keep the stored
                // type.
                if (model.getDeviceType().equals("1")) {
                    SP_DeviceType.setSelection(0);
                } else if (model.getDeviceType().equals("2")) {
                    SP_DeviceType.setSelection(1);
                } else {
                    SP_DeviceType.setSelection(2);
                }

            } else {

                // Submit step: the name is read as typed, without trimming.
                String deviceName = ET_DeviceName.getText().toString();
                // Entry 2 also stands for the types the spinner has no entry for ("4" to "6").
                String type = SP_DeviceType.getSelectedItemPosition() == 2 && model.getDeviceType().matches("[4-6]")
                        ? model.getDeviceType() : String.valueOf(SP_DeviceType.getSelectedItemId() + 1);

                // An empty name shows the required error and sends nothing, but a name of only
                // spaces passes this check.
                if (deviceName.isEmpty()) {

                    ET_DeviceName.setError(getResources().getString(R.string.required));

                } else {

                    // Without Wi-Fi only a toast is shown, and the form stays open in edit mode.
                    if (Utility.isWifiConnected(NetworkDevicesSetupActivity.this)) {

                        Utility.showProgress(NetworkDevicesSetupActivity.this);

                        try {
                            if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey)
                                    .equals(Constants.NetworkModeHttp)) {
                                // Example: name "Den TV" with entry 0 selected sends {"host":"Den
                                // TV","type":"1","mac":…}.
                                JSONObject object = new JSONObject();
                                object.put("host", deviceName);
                                // The type sent is the spinner item id plus one (when ids equal
                                // positions, entry 0 goes as "1"), or the kept type "4" to "6".
                                object.put("type", type);
                                object.put("mac", model.getDeviceMac());
                                // The tag must be set before execute so the reply reaches the
                                // update branch.
                                CURRENT_RESPONSE = "URL_UPDATE_DEVICES";
                                Log.e(Constants.TAG, object.toString());
                                new JsonTaskFirewall(NetworkDevicesSetupActivity.this, object).execute(Constants.URL_UPDATE_DEVICES);
                            } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey)
                                    .equals(Constants.NetworkModeHttps)) {

                                // Same tag as the http branch, so both modes share one reply
                                // handler.
                                CURRENT_RESPONSE = "URL_UPDATE_DEVICES";
                                // the user-entered name must not break or extend the query string
                                String encodedName = URLEncoder.encode(deviceName, "UTF-8");
                                // Only the name is encoded; for example, "Den TV & Co" is sent as
                                // "Den+TV+%26+Co", while type and MAC go in as they are.
                                new JsonTaskFirewall(NetworkDevicesSetupActivity.this,
                                        "?host=" + encodedName + "&type=" + type + "&mac=" + model.getDeviceMac())
                                        .execute(Constants.URL_UPDATE_DEVICES);
                                Log.e("update_url", "?host=" + encodedName + "&type=" + type + "&mac=" + model.getDeviceMac());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else {

                        Toast.makeText(NetworkDevicesSetupActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
    }

    /**
     * A null reply means no answer was received. Otherwise the reply is cast to String and parsed
     * by the branch that matches the pending tag. A parse or cast failure in any branch lands in
     * the catch below.
     */
    @Override
    public void onJSONResponseListener(Object jsonStringResponse) {

        if (jsonStringResponse != null) {

            try {

                String jsonString = (String) jsonStringResponse;
                switch (CURRENT_RESPONSE) {

                    // On status "true" the screen goes back to display mode. The name and type are
                    // taken from the reply, not from the form, and stored in the model, the label
                    // and NetworkDevicesActivity's list row.
                    case "URL_UPDATE_DEVICES":
                        JSONObject jsonObject = new JSONObject(jsonString);
                        if (jsonObject.getString("status").equals("true")) {

                            ET_DeviceName.setVisibility(View.GONE);
                            TV_DeviceName.setVisibility(View.VISIBLE);
                            RL_DeviceType.setVisibility(View.GONE);
                            TV_cancel.setVisibility(View.GONE);
                            TV_DeviceType.setVisibility(View.VISIBLE);

                            String host = jsonObject.getString("host");
                            TV_DeviceName.setText(host);
                            model.setDeviceType(jsonObject.getString("type"));
                            model.setDeviceName(jsonObject.getString("host"));

                            // Same code-to-label mapping as iniViews; for example, a reply type
                            // "4" shows the camera label.
                            switch (model.getDeviceType()) {

                                case "1":
                                    TV_DeviceType.setText(getResources().getString(R.string.phone));
                                    break;

                                case "2":
                                    TV_DeviceType.setText(getResources().getString(R.string.laptop_pc));
                                    break;

                                case "4":
                                    TV_DeviceType.setText(getResources().getString(R.string.camera));
                                    break;

                                case "5":
                                    TV_DeviceType.setText(getResources().getString(R.string._switch));
                                    break;

                                case "6":
                                    TV_DeviceType.setText(getResources().getString(R.string.google_home));
                                    break;

                                default:
                                    TV_DeviceType.setText(getResources().getString(R.string.iot_device));

                            }

                            // Resetting the label ends edit mode; the next click opens the form
                            // again.
                            TV_Edit.setText(getResources().getString(R.string.edit));

                            Utility.hideProgress();

                            // listPosition must index a row of the static list filled by
                            // NetworkDevicesActivity; then only that row is redrawn.
                            NetworkDevicesActivity.devicesList.get(listPosition).setDeviceName(jsonObject.getString("host"));
                            NetworkDevicesActivity.devicesList.get(listPosition).setDeviceType(jsonObject.getString("type"));

                            NetworkDevicesActivity.devicesAdapter.notifyItemChanged(listPosition);

                        } else {

                            // On failure the server's "response" text is shown, and the form stays
                            // open so the user can retry.
                            String response = jsonObject.getString("response");
                            Toast.makeText(this, response, Toast.LENGTH_SHORT).show();

                            Utility.hideProgress();

                        }
                        break;

                    // Clearing first keeps a repeated stats request from doubling the controls.
                    // The reply must have a "control" array of {name, status}, plus "internet" and
                    // "response" arrays whose first entries give internetstatus and the
                    // is_private/is_profiled flags. An empty array or a missing key throws into
                    // the catch.
                    case "URL_Stats":
                        controlModelList.clear();
                        JSONObject jsonObj = new JSONObject(jsonString);

                        JSONArray contrArray = jsonObj.getJSONArray("control");
                        for (int i = 0; i < contrArray.length(); i++) {
                            JSONObject object = contrArray.getJSONObject(i);
                            DeviceControlModel controlModel = new DeviceControlModel();
                            controlModel.setDeviceName(object.getString("name"));
                            controlModel.setStatus(object.getString("status"));

                            controlModelList.add(controlModel);
                        }

                        JSONArray internetArray = jsonObj.getJSONArray("internet");
                        JSONObject Iobject = internetArray.getJSONObject(0);
                        model.setDeviceStatus(Iobject.getString("internetstatus"));

                        JSONArray responseArray = jsonObj.getJSONArray("response");
                        JSONObject object = responseArray.getJSONObject(0);

                        // Any nonzero is_private counts as private: 0 gives false, and 1 or 2 give
                        // true.
                        isLogPrivate = object.getInt("is_private") != 0;
                        logSwitchButton.setChecked(isLogPrivate);

                        profilecheck = object.getInt("is_profiled");

                        Log.e("profilecheck", String.valueOf(profilecheck));

                        Utility.hideProgress();

                        iniRecycler();
                        break;

                    // Updates only the first control whose name equals the reply's deviceName,
                    // setting its status to the reply's "response" value. The list adapter must
                    // exist, which iniRecycler sets up only after a non-empty stats reply.
                    case "URL_DEVICE_CONTROL":
                        JSONObject json = new JSONObject(jsonString);
                        if (json.getString("status").equals("true")) {
                            for (int j = 0; j < controlModelList.size(); j++) {
                                if (controlModelList.get(j).getDeviceName().equals(json.getString("deviceName"))) {
                                    controlModelList.get(j).setStatus(json.getString("response"));
                                    deviceControlsAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }

                        }
                        Utility.hideProgress();
                        break;
                    // On status "true" the switch follows the returned is_private, and the
                    // server's message appears in an OK dialog. Any other status closes the
                    // progress indicator with no message.
                    case "URL_Private_Device":
                        Utility.hideProgress();
                        JSONObject private_device = new JSONObject(jsonString);
                        if (private_device.getString("status").equals("true")) {
                            JSONArray jsonArray = private_device.getJSONArray("response");
                            JSONObject obj = jsonArray.getJSONObject(0);

                            isLogPrivate = obj.getInt("is_private") != 0;
                            logSwitchButton.setChecked(isLogPrivate);

                            obj.getInt("is_profiled");

                            String message = obj.getString("message");
                            Log.e("profile", String.valueOf(profilecheck));
                            Utility.hideProgress();

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Alert");
                            builder.setMessage(message);
                            builder.setPositiveButton(
                                    "Ok",
                                    (dialog, id) -> {
                                        dialog.cancel();
                                    });
                            builder.show();
                        }
                        break;

                }

            } catch (Exception ex) {
                // Only a failed update gets the power-on alert; a failed stats, control or
                // private-mode reply is just printed.
                Utility.hideProgress();

                if (CURRENT_RESPONSE.equals("URL_DEVICE_CONTROL")) {
                    ex.printStackTrace();
                } else if (CURRENT_RESPONSE.equals("URL_UPDATE_DEVICES")) {
                    Utility.alertMessage(NetworkDevicesSetupActivity.this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
                }
                ex.printStackTrace();
            }

        } else {
            // No reply: a control request gets a toast, an update gets the alert, and stats or
            // private-mode requests only close the progress indicator.
            Utility.hideProgress();
            if (CURRENT_RESPONSE.equals("URL_DEVICE_CONTROL")) {
                Toast.makeText(this, getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on), Toast.LENGTH_SHORT).show();
            } else if (CURRENT_RESPONSE.equals("URL_UPDATE_DEVICES")) {
                Utility.alertMessage(NetworkDevicesSetupActivity.this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
            }
        }
    }

    /**
     * Builds a non-cancelable dialog for the switch's new state, so the user must pick a button. A
     * profiled device being switched to private gets the profile-deletion warning; every other
     * case gets a plain confirmation.
     */
    private void alertDialogLogs() {

        Log.e("val",String.valueOf(profilecheck));


        // Example: the switch turned on gives finalStatus 1 and status "Active". With profilecheck
        // 0 the message asks whether to "active the private device mode", and the confirm button
        // reads "Active".
        int finalStatus= logSwitchButton.isChecked() ? 1 : 0;
        String status = finalStatus == 0 ? "Deactivate" : "Active";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

       if( profilecheck == 1){

           if (status.equals("Deactivate")) {

               Log.e("Status", String.valueOf(finalStatus));

               builder.setTitle("Alert");
               builder.setMessage("Are you sure you want to " + status.toLowerCase() + " the private device mode?");
               builder.setCancelable(false);
           } else {

               builder.setTitle("Alert");
               builder.setMessage("By activating the private device mode, your device profile will be deleted.");
               builder.setCancelable(false);
           }


       }else {

           builder.setTitle("Alert");
           builder.setMessage("Are you sure you want to " + status.toLowerCase() + " the private device mode?");
           builder.setCancelable(false);

       }

        Log.e("finalStatus", String.valueOf(finalStatus));

        // Confirming clears profilecheck, so the deletion warning is not shown again before the
        // next stats reply, and then sends the chosen 0 or 1.
        builder.setPositiveButton(status, (dialog, which) -> {
            if( profilecheck == 1 ){
                profilecheck=0;
            }
            updateLogRequest(finalStatus);
            dialog.cancel();
        });
        // Cancelling puts the switch back to the last state the firewall reported.
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            logSwitchButton.setChecked(isLogPrivate);
            dialog.cancel();
        });

        builder.show();
    }

    /**
     * Sends the private-mode status with userstatus fixed at 1 and tags the reply
     * "URL_Private_Device". Without Wi-Fi it shows the no-internet alert instead. Example in the
     * https mode with status 1: "?ip=…&mac=…&status=1&userstatus=1".
     */
    public void updateLogRequest(int status) {

        // 0 for Inactive mode display and 1 for Active mode display

        if (Utility.isWifiConnected(NetworkDevicesSetupActivity.this)) {
            Utility.showProgress(NetworkDevicesSetupActivity.this);
            CURRENT_RESPONSE = "URL_Private_Device";
            try {

                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey)
                        .equals(Constants.NetworkModeHttp)) {
                    JSONObject object = new JSONObject();
                    object.put("ip", model.getDeviceIP());
                    object.put("mac", model.getDeviceMac());
                    object.put("status", status);
                    object.put("userstatus", 1);
                    new JsonTaskFirewall(NetworkDevicesSetupActivity.this, object).execute(Constants.URL_Private_Device);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey)
                        .equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(NetworkDevicesSetupActivity.this, "?ip=" + model.getDeviceIP() + "&mac=" + model.getDeviceMac() + "&status=" + status + "&userstatus=1").execute(Constants.URL_Private_Device);
                    Log.e("IP", "?ip=" + model.getDeviceIP() + "&mac=" + model.getDeviceMac() + "&status=" + status + "&userstatus=1");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {

            Utility.alertNoInternet(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));

        }

    }

    /**
     * Passes the model in the same "deviceIntent"/"deviceData" bundle shape that iniIntent reads,
     * so the next screen can read it the same way.
     */
    public void onNetworkFlows(View view) {
        Bundle extras = new Bundle();
        extras.putParcelable("deviceData", model);

        view.getContext().startActivity(new Intent(view.getContext(), NetworkDeviceFlowsActivity.class)
                .putExtra("deviceIntent", extras));
    }

    /**
     * Request code 2 pairs this launch with the check in onActivityResult.
     */
    public void onInternetBlocking(View view) {
        Intent intent = new Intent(view.getContext(), InternetBlockingActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("deviceData", model);
        intent.putExtra("deviceIntent", extras);
        startActivityForResult(intent, 2);
    }

    /**
     * Refreshes the stats only for request code 2 and only when InternetBlockingActivity's static
     * toggleChangedFlag is set; the result code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (InternetBlockingActivity.toggleChangedFlag) {
                onRequest();
            }
        }
    }

}
