/*
 * Shows one device's internet-blocking schedule from the firewall, and lets the user switch
 * blocking on or off and add time slots. The device arrives as a parcelable in the launching
 * intent. Each request goes through JsonTaskFirewall, sent as a JSON body in HTTP mode or as a
 * query string in HTTPS mode. The reply comes back to onJSONResponseListener. Replies carry no
 * type, so the static CURRENT_RESPONSE tag, set just before each request, decides how a reply is
 * parsed; a newer request overwrites the tag. After every change the list is cleared and fetched
 * again, and iniRecycler rebuilds the list view from the result.
 */
package com.ralsator.thingzfirewall.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.antonious.materialdaypicker.MaterialDayPicker;

import com.bumptech.glide.Glide;
import com.suke.widget.SwitchButton;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.adapters.InternetBlockingAdapter;
import com.ralsator.thingzfirewall.model.DeviceModel;
import com.ralsator.thingzfirewall.model.InternetBlockingModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.RangeTimePickerDialog;
import com.ralsator.thingzfirewall.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the JsonTaskFirewall listener so that every request started here reports its reply
 * body to onJSONResponseListener on this instance.
 */
public class InternetBlockingActivity extends AppCompatActivity implements JsonTaskFirewall.JSONResponseListener {

    private Dialog dialog;
    private ImageView IV_Back, IV_device, IV_refresh;
    /**
     * Public and static, so it points at the MAC view of the most recently created instance. The
     * save handler reads the MAC back from this view rather than from the model.
     */
    public static TextView TV_mac;
    MaterialDayPicker materialDayPicker;
    private TextView TV_device_name, TV_ip;
    private ConstraintLayout CL_no_time_set;
    private ScrollView SV_no_item_found;
    private RecyclerView RV_block_time;
    private SwitchButton SB_main_toggle;
    private DeviceModel model;
    InternetBlockingAdapter internetBlockingAdapter;
    private List<InternetBlockingModel> blockingModelList;
    /**
     * These two formats convert between the server's 24-hour "HH:mm:ss" times and the 12-hour
     * "hh:mm a" text shown on screen, for example "13:05:00" to "01:05 PM". Neither format is
     * given a locale, so the AM/PM text follows the device default.
     */
    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
    /**
     * Static, so it is shared by all instances. It is set true on every switch change and reset to
     * false when the server refuses to enable blocking without a slot.
     */
    static boolean toggleChangedFlag = false;
    /**
     * Tag naming the request in flight. It is static and public, so any class can read or set it,
     * and onJSONResponseListener switches on it to choose how to parse the reply.
     */
    public static String CURRENT_RESPONSE = "";

    /**
     * Incremented once for each GET reply whose response holds a slot array.
     */
    int timeCount = 1;
    /**
     * Set just before the code itself flips the switch after a server reply. The switch listener
     * then skips sending a request for that one change and clears the flag.
     */
    boolean callFromResponse = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_blocking);
        // Views must be looked up before iniIntent fills them and starts the first fetch.
        iniViews();
        iniIntent();
    }

    private void iniViews() {
        materialDayPicker = findViewById(R.id.day_picker);
        blockingModelList = new ArrayList<>();
        IV_Back = findViewById(R.id.button_back);
        IV_refresh = findViewById(R.id.IV_Refresh);
        IV_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GET handler appends to this list, so it is cleared first to avoid duplicate
                // rows.
                blockingModelList.clear();
                onRequest();
            }
        });
        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // Returns result code 2 with an empty intent to the caller before closing.
                setResult(2, resultIntent);
                finish();
            }
        });
        IV_device = findViewById(R.id.IV_device);

        TV_mac = findViewById(R.id.TV_device_mac);
        TV_ip = findViewById(R.id.TV_device_ip);
        TV_device_name = findViewById(R.id.TV_device_name);
        SB_main_toggle = findViewById(R.id.SB_mainToggle);
        // This default is replaced in iniIntent by the device status. Both calls happen before the
        // change listener is attached, so neither sends a request.
        SB_main_toggle.setChecked(true);
        CL_no_time_set = findViewById(R.id.no_time_set);
        SV_no_item_found = findViewById(R.id.CV_no_item_found);

        RV_block_time = findViewById(R.id.block_time);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RV_block_time.setLayoutManager(layoutManager);
        RV_block_time.setHasFixedSize(true);
        // Nested scrolling is turned off so that a parent scrolling container handles the
        // scrolling, and every row is laid out inside it.
        RV_block_time.setNestedScrollingEnabled(false);
        RV_block_time.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void iniIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bdl = intent.getBundleExtra("deviceIntent");
            if (bdl != null) {
                // The launching intent must carry a bundle "deviceIntent" holding "deviceData".
                // Otherwise model stays null and the setText calls below throw.
                model = bdl.getParcelable("deviceData");
            }
        }
        TV_device_name.setText(model.getDeviceName());
        TV_mac.setText(model.getDeviceMac());
        TV_ip.setText(model.getDeviceIP());


        // Only a status of exactly "1" shows blocking as on; any other value shows it as off.
        if (model.getDeviceStatus().equals("1")) {
            SB_main_toggle.setChecked(true);
        }else{
            SB_main_toggle.setChecked(false);
        }

        // Maps the device type code to an icon. Type "3" and any unlisted code share the generic
        // icon. The default label sits in the middle, but every case ends in break, so the order
        // does not matter.
        switch (model.getDeviceType()) {
            case "1":
                Glide.with(this).load(R.drawable.ic_phone).into(IV_device);
                break;
            case "2":
                Glide.with(this).load(R.drawable.ic_laptop).into(IV_device);
                break;
            case "3":
            default:
                Glide.with(this).load(R.drawable.unknw_dev).into(IV_device);
                break;
            case "4":
                Glide.with(this).load(R.drawable.ic_security_camera).into(IV_device);
                break;
            case "5":
                Glide.with(this).load(R.drawable.ic_internet_of_things).into(IV_device);
                break;
            case "6":
                Glide.with(this).load(R.drawable.ic_google_home).into(IV_device);
                break;
        }

        // Attached only after the initial setChecked calls, so that loading the screen does not
        // send a status change.
        SB_main_toggle.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                toggleChangedFlag = true;
                // A flip made by a server reply is not echoed back to the server. A user flip
                // sends "1" when blocking is turned on and "0" when it is turned off.
                if (!callFromResponse) {
                    if (isChecked) {
                        onToggleChanged("1");
                    } else {
                        onToggleChanged("0");
                    }
                }
                // Cleared after every change, so only the single flip made by the response handler
                // is skipped.
                callFromResponse = false;

            }
        });
        // Starts the first fetch of the slot list once the views show the device.
        onRequest();
    }

    /**
     * Sends the on/off status for the device's MAC to the internet-management endpoint. The tag is
     * set before the task starts so that the reply is routed to the SET case.
     */
    private void onToggleChanged(String status) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                CURRENT_RESPONSE = "SET_INTERNET_BLOCKING";

                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    JSONObject object = new JSONObject();
                    object.put("mac", model.getDeviceMac());
                    object.put("status", status);
                    new JsonTaskFirewall(InternetBlockingActivity.this, object).execute(Constants.URL_INTERNET_MANAGEMENT);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    // In HTTPS mode the same fields travel as a query string, for example
                    // "?mac=<mac>&status=1", instead of as a JSON body.
                    String URI = "?";
                    URI = URI + "mac=" + model.getDeviceMac();
                    URI = URI + "&status=" + status;
                    new JsonTaskFirewall(InternetBlockingActivity.this, URI).execute(Constants.URL_INTERNET_MANAGEMENT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without Wi-Fi no request is made and no progress is shown; only an alert appears.
            Utility.alertNoInternet(InternetBlockingActivity.this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * Fetches the blocking slots for the device's MAC. The reply is handled by the GET case, which
     * appends to blockingModelList, so callers clear the list first.
     */
    private void onRequest() {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                CURRENT_RESPONSE = "GET_INTERNET_BLOCKING";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    JSONObject object = new JSONObject();
                    object.put("mac", model.getDeviceMac());
                    new JsonTaskFirewall(InternetBlockingActivity.this, object).execute("/getinternetmanagement");
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    String URI = "?";
                    URI = URI + "mac=" + model.getDeviceMac();
                    new JsonTaskFirewall(InternetBlockingActivity.this, URI).execute("/getinternetmanagement");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(InternetBlockingActivity.this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * Adds one slot. The days argument is already a JSON-array text built by the save handler, for
     * example ["Mon","Wed"], and the times are "HH:mm:ss" strings.
     */
    private void onAddRequest(String mac, String days, String startTime, String endTime) {
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this);
            try {
                CURRENT_RESPONSE = "ADD_INTERNET_BLOCKING";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    JSONObject object = new JSONObject();
                    object.put("action", "add");
                    object.put("mac", mac);
                    object.put("days", days);
                    object.put("start", startTime);
                    object.put("end", endTime);
                    new JsonTaskFirewall(InternetBlockingActivity.this, object).execute("/updateinternetmanagement");
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    String URI = "?";
                    URI = URI + "action=" + "add";
                    URI = URI + "&mac=" + mac;
                    URI = URI + "&days=" + days;
                    URI = URI + "&start=" + startTime;
                    URI = URI + "&end=" + endTime;
                    new JsonTaskFirewall(InternetBlockingActivity.this, URI).execute("/updateinternetmanagement");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.alertNoInternet(InternetBlockingActivity.this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onJSONResponseListener(Object json) {
        // The task hands back the raw body as a String. A null body means no reply, and the
        // no-item view is shown.
        String s = (String) json;
        if (s != null) {
            try {
                JSONObject jsonObject = new JSONObject(s);

                switch (CURRENT_RESPONSE) {
                    case "SET_INTERNET_BLOCKING":
                        Utility.hideProgress();
                        // The server's "status" field is the string "True" on success and is
                        // compared exactly.
                        if (jsonObject.getString("status").equals("True")) {
                            Utility.alertMessage(this, "Alert", jsonObject.getString("response"));
                            // This exact message means the server refused to enable blocking
                            // because the device has no slot. The switch is turned back off with
                            // callFromResponse set, so the flip does not send "0". The method
                            // returns without fetching again.
                            if (jsonObject.getString("response").equals("Specify at least one Internet Blocking time")) {
                                toggleChangedFlag = false;
                                callFromResponse = true;
                                SB_main_toggle.setChecked(false);
                                return;
                            }
                        } else {
                            Utility.alertMessage(this, "Alert", "Unable to update blocking.");
                        }
                        // Every other outcome fetches the list again, so the screen matches the
                        // server's state.
                        blockingModelList.clear();
                        onRequest();
                        break;
                    // On success the progress is hidden inside iniRecycler rather than here.
                    case "GET_INTERNET_BLOCKING":
                        if (jsonObject.getString("status").equals("True")) {
                            // When the device has no slots, "response" is this plain string rather
                            // than an array. Skipping the parse leaves the list empty, and
                            // iniRecycler shows the no-time-set view.
                            if (!jsonObject.getString("response").equals("No Data for Related Device")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("response");

                                timeCount++;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jobject = jsonArray.getJSONObject(i);
                                    InternetBlockingModel internetBlockingModel = new InternetBlockingModel();
                                    // The day names are joined with spaces, for example
                                    // ["Mon","Wed"] becomes "Mon Wed", and a lone "All" is shown
                                    // as "Everyday". An empty day array throws at getString(0) and
                                    // ends in the catch below.
                                    String days = jobject.getJSONArray("day").getString(0);
                                    for (int j = 1; j < jobject.getJSONArray("day").length(); j++) {
                                        days = days + " " + jobject.getJSONArray("day").getString(j);
                                    }
                                    if (days.equals("All")) {
                                        days = "Everyday";
                                    }
                                    internetBlockingModel.setDays(days);
                                    internetBlockingModel.setEndTime(jobject.getString("end_time"));
                                    internetBlockingModel.setStartTime(jobject.getString("start_time"));
                                    internetBlockingModel.setStatus(jobject.getInt("status"));
                                    internetBlockingModel.setSlotId(jobject.getInt("slot_id"));
                                    blockingModelList.add(internetBlockingModel);
                                }
                            }
                            iniRecycler();
                        } else {
                            // A non-"True" status on a fetch shows the no-item view in place of
                            // the list.
                            Utility.hideProgress();
                            CL_no_time_set.setVisibility(View.GONE);
                            SV_no_item_found.setVisibility(View.VISIBLE);
                            RV_block_time.setVisibility(View.GONE);
                        }
                        break;
                    case "ADD_INTERNET_BLOCKING":
                        Utility.hideProgress();
                        if (jsonObject.getString("status").equals("True")) {
                            Utility.alertMessage(this, "Alert", jsonObject.getString("response"));
                        } else {
                            Utility.alertMessage(this, "Alert", "Unable to add time.");
                        }
                        blockingModelList.clear();
                        onRequest();
                        break;
                    case "UPDATE_INTERNET_BLOCKING":
                        Utility.hideProgress();
                        if (jsonObject.getString("status").equals("True")) {
                            Utility.alertMessage(this, "Alert", jsonObject.getString("response"));
                        } else {
                            Utility.alertMessage(this, "Alert", "Unable to update time.");
                        }
                        blockingModelList.clear();
                        onRequest();
                        break;
                    case "DELETE_INTERNET_BLOCKING":
                        Utility.hideProgress();
                        if (jsonObject.getString("status").equals("True")) {
                            // This count comes from the adapter built by the last fetch. When it
                            // holds no items, the switch is turned off.
                            if (internetBlockingAdapter.getItemCount() == 0) {
                                SB_main_toggle.setChecked(false);
                            }
                            Utility.alertMessage(this, "Alert", jsonObject.getString("response"));
                        } else {
                            Utility.alertMessage(this, "Alert", "Unable to remove time.");
                        }
                        blockingModelList.clear();
                        onRequest();
                        break;
                    case "SET_SLOT_INTERNET_BLOCKING":
                        Utility.hideProgress();
                        if (jsonObject.getString("status").equals("True")) {
                            Utility.alertMessage(this, "Alert", jsonObject.getString("response"));
                        } else {
                            Utility.alertMessage(this, "Alert", "Unable to change slot time.");
                        }
                        blockingModelList.clear();
                        onRequest();
                        break;
                }

            } catch (Exception e) {
                // Any parse failure, such as a body that is not JSON or a missing key, hides the
                // progress and shows the no-item view.
                Utility.hideProgress();
                CL_no_time_set.setVisibility(View.GONE);
                SV_no_item_found.setVisibility(View.VISIBLE);
                RV_block_time.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            CL_no_time_set.setVisibility(View.GONE);
            SV_no_item_found.setVisibility(View.VISIBLE);
            RV_block_time.setVisibility(View.GONE);
        }
    }

    public void OnAddClick(View view) {
        // Disabled so a second tap cannot open another dialog. The close icon and a successful
        // save are the only places that enable it again.
        view.setEnabled(false);
        addTime(view);
    }

    /**
     * Builds a full-width bottom dialog for choosing days and a start and end time, and sends the
     * new slot to the server through onAddRequest.
     */
    private void addTime(View view) {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so Back cannot close the dialog. Closing by Back would skip the code
        // that enables the add button again.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_block_time);
        // A transparent window background lets the dialog layout's own shape show.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(params);
        ImageView closeIcon = dialog.findViewById(R.id.IV_cancle);

        final TextView TV_start_time = dialog.findViewById(R.id.startTime);
        final TextView TV_end_time = dialog.findViewById(R.id.endTime);
        TextView TV_title = dialog.findViewById(R.id.TV_Title);

        TV_title.setText("Edit Blocking Time");
        final Button buttonSave = dialog.findViewById(R.id.btnSave);

        // This local picker is the dialog's own day picker and hides the activity field of the
        // same name.
        final MaterialDayPicker materialDayPicker = dialog.findViewById(R.id.day_picker);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setEnabled(true);
                dialog.dismiss();
            }
        });

        // The defaults cover the whole day. The trailing spaces are part of the display text;
        // DateFormat.parse(String) stops once the pattern is matched, so they do not break
        // parsing.
        TV_start_time.setText("12:00 AM    ");
        TV_end_time.setText("11:59 PM    ");

        TV_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result is discarded; the picker always opens at 0:00.
                get24Hr(TV_start_time.getText().toString());
                RangeTimePickerDialog mTimePicker;
                mTimePicker = new RangeTimePickerDialog(InternetBlockingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The picker gives unpadded numbers. For example, 13 and 5 become
                        // "13:5:00", which parses as 13:05 and is formatted as ["01:05", "PM"].
                        String[] times = get12Hr(hourOfDay + ":" + minute + ":" + "00");
                        // A new start is accepted only when it is strictly before the shown end
                        // time; an equal time is rejected.
                        if (!checkStartTime(TV_end_time.getText().toString(), times[0] + " " + times[1] + "    ")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(InternetBlockingActivity.this);
                            dialog.setMessage("Alert");
                            dialog.setIcon(R.drawable.ic_warning);
                            dialog.setMessage("Start Time must be less than End Time.");
                            dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            dialog.show();
                        } else {
                            // Stored with the same four trailing spaces as the defaults, so every
                            // time text has one shape.
                            TV_start_time.setText(times[0] + " " + times[1] + "    ");
                        }
                    }
                }, 0, 0, false);
                mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                // Touching outside the picker does not close it; the time is chosen or cancelled
                // with its own buttons.
                mTimePicker.setCanceledOnTouchOutside(false);
                mTimePicker.show();

            }
        });


        TV_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result is discarded; the picker always opens at 23:59.
                get24Hr(TV_end_time.getText().toString());
                RangeTimePickerDialog mTimePicker;
                mTimePicker = new RangeTimePickerDialog(InternetBlockingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String[] times = get12Hr(hourOfDay + ":" + minute + ":" + "00");
                        // A new end is accepted only when it is strictly after the shown start
                        // time.
                        if (!checkEndTime(TV_start_time.getText().toString(), times[0] + " " + times[1] + "    ")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(InternetBlockingActivity.this);
                            dialog.setMessage("Alert");
                            dialog.setIcon(R.drawable.ic_warning);
                            dialog.setMessage("End Time must be greater than Start Time.");
                            dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            dialog.show();
                        } else {
                            TV_end_time.setText(times[0] + " " + times[1] + "    ");

                        }
                    }
                }, 23, 59, false);
                mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                mTimePicker.setCanceledOnTouchOutside(false);
                mTimePicker.show();

            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A slot needs at least one day, so saving with none selected only shows an alert.
                if (materialDayPicker.getSelectedDays().size() == 0) {
                    Utility.alertMessage(InternetBlockingActivity.this, "Alert", "Select at least one day to add block time.");
                } else {

                    String Days = "[\"";

                    // All seven days are sent as ["All"], the same value that the GET handler
                    // turns into "Everyday".
                    if (materialDayPicker.getSelectedDays().size() == 7) {
                        Days = "[\"All\"]";
                    } else {
                        // Days are appended in Monday-to-Sunday order, each followed by a comma.
                        // The last comma is then replaced by the closing quote and bracket.
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.MONDAY)) {
                            Days = Days + "Mon,";
                        }
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.TUESDAY)) {
                            Days = Days + "Tue,";
                        }
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.WEDNESDAY)) {
                            Days = Days + "Wed,";
                        }
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.THURSDAY)) {
                            Days = Days + "Thu,";
                        }
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.FRIDAY)) {
                            Days = Days + "Fri,";
                        }
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.SATURDAY)) {
                            Days = Days + "Sat,";
                        }
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.SUNDAY)) {
                            Days = Days + "Sun,";
                        }
                        if (Days.endsWith(",")) {
                            Days = Days.substring(0, Days.length() - 1) + "\"]";
                        }
                    }
                    // Converts the shown 12-hour text back to parts, for example "01:05 PM    "
                    // gives ["13","05","00"]. Unparsable text gives midnight.
                    String[] Start_Time = get24Hr(TV_start_time.getText().toString());
                    String[] End_Time = get24Hr(TV_end_time.getText().toString());
                    // Turns each comma into a quoted separator. For example, Monday and Wednesday
                    // give ["Mon,Wed"] after the trim above and ["Mon","Wed"] here; ["All"] has no
                    // comma and is unchanged.
                    Days = Days.replace(",", "\",\"");
                    // The MAC is read from the shown text view, and the times are rebuilt as
                    // "HH:mm:ss" strings.
                    onAddRequest(TV_mac.getText().toString(), Days, Start_Time[0] + ":" + Start_Time[1] + ":" + Start_Time[2], End_Time[0] + ":" + End_Time[1] + ":" + End_Time[2]);
                    // The dialog closes and the button is enabled again as soon as the request
                    // starts, before any reply arrives.
                    view.setEnabled(true);
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    /**
     * Converts "H:m:s" 24-hour text into a two-element array of the 12-hour time and its AM/PM
     * marker, split on the space.
     */
    public String[] get12Hr(String timeIn24) {
        try {
            Date date = _24HourSDF.parse(timeIn24);
            String out = _12HourSDF.format(date);
            return out.split(" ");
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return "00:00 AM".split("");
    }

    /**
     * Converts 12-hour text into a three-element array of hour, minute and second. Any parse
     * failure returns ["00","00","00"].
     */
    public String[] get24Hr(String timeIn12) {
        try {
            Date date = _12HourSDF.parse(timeIn12);
            String out = _24HourSDF.format(date);
            return out.split(":");
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return "00:00:00".split(":");
    }

    /**
     * Returns true only when the end is strictly later than the start. Both times parse onto the
     * same day, so only the time of day is compared. A parse failure returns false, and the caller
     * then rejects the new time.
     */
    private boolean checkEndTime(String stTime, String enTime) {
        boolean istrue = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");


            Date stime = sdf.parse(stTime);
            Date etime = sdf.parse(enTime);

            long difference = etime.compareTo(stime);
            if (difference > 0) {
                istrue = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return istrue;
    }

    /**
     * Same test as checkEndTime with the arguments in the order end then start. It returns true
     * only when the start is strictly earlier than the end, and false on a parse failure.
     */
    private boolean checkStartTime(String enTime, String stTime) {
        boolean istrue = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");


            Date stime = sdf.parse(stTime);
            Date etime = sdf.parse(enTime);

            long difference = etime.compareTo(stime);
            if (difference > 0) {
                istrue = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return istrue;
    }

    /**
     * Hides the progress and shows exactly one of two views: the list with a fresh adapter over
     * blockingModelList when it holds slots, or the no-time-set placeholder otherwise. The no-item
     * view is hidden in both cases.
     */
    private void iniRecycler() {
        Utility.hideProgress();
        if (blockingModelList.size() > 0) {
            internetBlockingAdapter = new InternetBlockingAdapter(InternetBlockingActivity.this, blockingModelList);
            // Old row views are removed before the new adapter is attached, so rows from the
            // previous fetch do not remain on screen.
            RV_block_time.removeAllViews();
            internetBlockingAdapter.notifyDataSetChanged();
            RV_block_time.setAdapter(internetBlockingAdapter);
            CL_no_time_set.setVisibility(View.GONE);
            SV_no_item_found.setVisibility(View.GONE);
            RV_block_time.setVisibility(View.VISIBLE);
        } else {
            CL_no_time_set.setVisibility(View.VISIBLE);
            SV_no_item_found.setVisibility(View.GONE);
            RV_block_time.setVisibility(View.GONE);
        }
    }
}
