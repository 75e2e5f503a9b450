/*
 * Lists, creates and deletes a traffic profile for a single firewall-managed device, and lets the
 * user block or unblock each profiled entry. The screen receives a device model through its
 * intent, fetches profile rows in pages of 20, and shows them in a RecyclerView with an
 * empty-state view as the fallback. Each network action sets the static CURRENT_RESPONSE tag
 * before starting a JsonTaskFirewall, and the single callback onJSONResponseListener reads that
 * tag to choose how to parse the reply. Requests are sent as a JSON object in HTTP mode or as a
 * query string in HTTPS mode. Setting or deleting a profile also writes the device status in
 * DeviceProfilingActivity's static list.
 */
package com.ralsator.thingzfirewall.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.DeviceModel;
import com.ralsator.thingzfirewall.model.DeviceProfilingModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.EndlessRecyclerViewScrollListener;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.RangeTimePickerDialog;
import com.ralsator.thingzfirewall.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own JSON listener, so every request started here reports back to
 * onJSONResponseListener, whatever endpoint it called.
 */
public class DeviceProfilingSetupActivity extends AppCompatActivity  implements JsonTaskFirewall.JSONResponseListener {

    /**
     * Names the request in flight, with values such as "URL_GET_PROFILING" or "CHANGE_STATUS".
     * Every request method assigns it before executing, because the response handler has no other
     * way to tell which endpoint replied.
     */
    public static String CURRENT_RESPONSE = "";
    private ImageView IV_Back, IV_Refresh,IV_DeleteProfile;
    private RecyclerView RV_DeviceProfile;
    private ProgressBar PB_DeviceProfile;
    private ScrollView CV_no_item_found;
    private LinearLayout LL_Recycler;
    /**
     * Rows of the profile list, shared by the response handler, which fills it, and
     * ProfileAdapter, which reads it by position.
     */
    List<DeviceProfilingModel> list;
    NetworkModeSingleton networkModeSingleton;
    /**
     * Device whose profile is shown, taken from the launching intent; it stays null if the intent
     * carried no "deviceIntent" bundle.
     */
    DeviceModel model;
    /**
     * Index of this device in DeviceProfilingActivity.devicesList, used to update that row's
     * status after a set or delete.
     */
    private int deviceListPosition;
    TextView TV_StartDate, TV_EndDate, TV_DeviceName;
    /**
     * True only while the last page held exactly 20 rows, which tells the scroll listener that
     * more rows may exist.
     */
    private boolean isFetchData = true;
    /**
     * True while a load-more request is in flight; the handler then appends rows and refreshes the
     * existing adapter instead of clearing the list and rebuilding it.
     */
    private boolean isOnScroll;
    private EndlessRecyclerViewScrollListener scrollListener;
    private SwipeRefreshLayout pullToRefresh;
    private FloatingActionButton FB_AddProfile;
    /**
     * Row index remembered by changeType so the CHANGE_STATUS reply can update the right row.
     */
    private int adapterposition;
    /**
     * Add-profile dialog, kept in a field so the SET_PROFILING reply can dismiss it.
     */
    private Dialog dialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_profile);
        // The intent must be read before iniViews, because iniViews sends the first request using
        // model's IP and MAC.
        iniIntent();
        iniViews();
        IV_Back.setOnClickListener(view -> finish());
        // Each user action resets isOnScroll so the reply replaces the list rather than appending
        // to it.
        FB_AddProfile.setOnClickListener(view -> {
            isOnScroll = false;
            addProfile();
        });
        IV_Refresh.setOnClickListener(view -> {
            isOnScroll = false;
            // Count "0" asks for the first page; the response then clears and rebuilds the list.
            sendRequest("0");
        });
        pullToRefresh.setOnRefreshListener(() -> {
            isOnScroll = false;
            sendRequest("0");
        });
        IV_DeleteProfile.setOnClickListener(view -> {
        //----------------Code vibrate Phone when View Click----------------
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(200L);
            }
        //-----------------------------------------------------------------
            isOnScroll = false;
            AlertDialog.Builder builder1 = new AlertDialog.Builder(DeviceProfilingSetupActivity.this);
            builder1.setMessage("Alert");
            builder1.setIcon(R.drawable.ic_warning);
            builder1.setMessage("Are you sure you want to delete Profile.");
            builder1.setPositiveButton(
                    "Delete",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion runs only when rows are shown; with an empty list the
                            // button does nothing and the dialog stays open.
                            if (list.size() > 0) {
                                dialog.cancel();
                                // The delete request identifies the profile by the device's MAC,
                                // IP and name, not by any row.
                                dialogDeleteProfile(model);
                            }
                        }
                    });
            builder1.setNegativeButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder1.show();
        });
    }

    /*--------------------------- method used to get device profiling list ----------------*/
    private void sendRequest(String count) {
        try {
            if (Utility.isWifiConnected(this)) {
                Utility.showProgress(DeviceProfilingSetupActivity.this);

                CURRENT_RESPONSE = "URL_GET_PROFILING";
                // Only the two known network modes send anything; any other stored mode leaves the
                // progress indicator shown with no request started.
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(this, new JSONObject().put("ip", model.getDeviceIP()).put("mac", model.getDeviceMac()).put("count", count)).execute(Constants.URL_GET_PROFILING);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(this, "?ip=" + model.getDeviceIP() + "&mac=" + model.getDeviceMac() + "&count=" + count).execute(Constants.URL_GET_PROFILING);
                }

            } else {
                Utility.alertNoInternet(this,
                        getResources().getString(R.string.connection_failed),
                        getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    /*--------------------------- method end of device profiling list ----------------*/

    /*--------------------------- method for set deletePorfile -------------------*/
    final void dialogDeleteProfile(DeviceModel devicesModel) {
        try {
            if (Utility.isWifiConnected(this)) {
                Utility.showProgress(DeviceProfilingSetupActivity.this);
                CURRENT_RESPONSE = "URL_DELETE_PROFILING";
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {

                    new JsonTaskFirewall(this, new JSONObject().put("mac", devicesModel.getDeviceMac()).put("ip", devicesModel.getDeviceIP()).put("host", devicesModel.getDeviceName())).execute(Constants.URL_DELETE_PROFILING);
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {

                    new JsonTaskFirewall(this, "?mac=" + devicesModel.getDeviceMac() + "&ip=" +
                            devicesModel.getDeviceIP() + "&host=" + devicesModel.getDeviceName()).execute(Constants.URL_DELETE_PROFILING);
                }
            } else {
                Toast.makeText(DeviceProfilingSetupActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /*--------------------------- method end of deletePorfile-------------------*/
    /*--------------------------- method for Add a new Profile from our device -------------------*/
    private void addProfile() {

        dialog = new Dialog(DeviceProfilingSetupActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.profiling_real_info_layout);
        // A transparent window background lets the layout's own background and shape show through.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current window attributes first so only width, height, gravity and animation
        // change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(lp);

        ImageView cancle = dialog.findViewById(R.id.IV_cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btnSave = dialog.findViewById(R.id.btnSave);
        TV_DeviceName = dialog.findViewById(R.id.TV_DeviceName);
        TV_StartDate = dialog.findViewById(R.id.TV_StartDate);
        TV_EndDate = dialog.findViewById(R.id.TV_EndDate);
        // Both date fields open the same picker chain; the TextView passed in decides which field
        // receives the result and whether the end-after-start check runs.
        TV_StartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker(TV_StartDate);
            }
        });
        TV_EndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker(TV_EndDate);
            }
        });
        // The device name is prefilled from the model, so the empty-name check only fails when the
        // model has no name.
        TV_DeviceName.setText(model.getDeviceName());
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceName = TV_DeviceName.getText().toString();
                String startDate = TV_StartDate.getText().toString();
                String endDate = TV_EndDate.getText().toString();

                if (deviceName.isEmpty()) {

                    TV_DeviceName.setError(getResources().getString(R.string.required));
                    TV_DeviceName.requestFocus();
                } else if (startDate.equals(getResources().getString(R.string.select_start_date))) {

                    TV_StartDate.setError(getResources().getString(R.string.required));
                    TV_StartDate.requestFocus();
                } else if (endDate.equals(getResources().getString(R.string.select_end_date))) {

                    TV_EndDate.setError(getResources().getString(R.string.required));
                    TV_EndDate.requestFocus();
                } else {
                    try {

                        if (Utility.isWifiConnected(DeviceProfilingSetupActivity.this)) {
                            Utility.showProgress(DeviceProfilingSetupActivity.this);
                            // The tag is set before the request so the reply rebuilds the list
                            // from the returned rows and dismisses this dialog.
                            CURRENT_RESPONSE = "URL_SET_PROFILING";
                            if (NetworkModeSingleton.getInstance().getNetworkMode(DeviceProfilingSetupActivity.this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                                JSONObject jsonObject = new JSONObject().put("start_time", startDate).put("end_time", endDate).put("host", deviceName)
                                        .put("ip",  model.getDeviceIP())
                                        .put("mac", model.getDeviceMac());
                                new JsonTaskFirewall(DeviceProfilingSetupActivity.this, jsonObject).execute(Constants.URL_SET_PROFILING);

                            } else if (NetworkModeSingleton.getInstance().getNetworkMode(DeviceProfilingSetupActivity.this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                                String params = "?start_time=" + startDate + "&end_time=" + endDate + "&host=" + deviceName + "&ip=" +  model.getDeviceIP() + "&mac=" + model.getDeviceMac();
                                new JsonTaskFirewall(DeviceProfilingSetupActivity.this, params).execute(Constants.URL_SET_PROFILING);
                                Log.e("API", "?start_time=" + startDate + "&end_time=" + endDate + "&host=" + deviceName + "&ip=" +  model.getDeviceIP() + "&mac=" + model.getDeviceMac());
                            }
                        } else {
                            Toast.makeText(DeviceProfilingSetupActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();

                        }

                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            }
        });
        dialog.show();
    }

    /*--------------------------- method end of Add a new Profile from our device -------------------*/

    /*--------------------- method for select date from date picker--------------------*/
    private void datePicker(TextView tvSelectDate) {
        // Get Current Date
        final Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);
        int thisMonth = cal.get(Calendar.MONTH);
        int thisDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(DeviceProfilingSetupActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based, so one is added; for example month 0
                        // and day 5 give "-01-05" after the year.
                        String selectDate = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                        timePicker(selectDate, tvSelectDate);
                    }
                }, thisYear, thisMonth, thisDay);

        // latest selectable date is one month from today
        cal.add(Calendar.MONTH, 1);
        long maxDateMillis = cal.getTimeInMillis();

        datePickerDialog.getDatePicker().setMaxDate(maxDateMillis);
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {

            }
        });
        datePickerDialog.show();
    }

    /**
     * Asks for a time and joins it with the date into "yyyy-MM-dd HH:mm", the format checkDates
     * parses. For the end field the result is kept only when it is later than the start field;
     * otherwise an alert clears the field and reopens the date picker.
     */
    private void timePicker(String date, TextView tvSelectDate) {

        final Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // The end picker opens one minute later than the start picker, so accepting both defaults
        // on the same day gives an end time after the start.
        if (tvSelectDate.getId() == R.id.TV_EndDate) {
            minute = minute + 1;
        }
        RangeTimePickerDialog mTimePicker;
        mTimePicker = new RangeTimePickerDialog(DeviceProfilingSetupActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // Zero-padded 24-hour time; for example hour 9 and minute 5 become "09:05".
                String selectTime = String.format("%02d:%02d", selectedHour, selectedMinute);

                String selectDate = date + " " + selectTime;

                if (tvSelectDate.getId() == R.id.TV_EndDate) {
                    // The start field is read at this moment, so an end time picked before any
                    // start time compares against the placeholder text.
                    boolean check = checkDates(TV_StartDate.getText().toString(), selectDate);

                    if (check) {
                        tvSelectDate.setText(selectDate);
                    } else {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(DeviceProfilingSetupActivity.this);
                        builder1.setMessage("Alert");
                        builder1.setIcon(R.drawable.ic_warning);
                        builder1.setMessage("End Time must be greater than Start Time.");
                        builder1.setPositiveButton(
                                "Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Resets the field to its placeholder so the save check
                                        // treats it as unpicked, then restarts selection from the
                                        // date.
                                        tvSelectDate.setText(getResources().getString(R.string.select_end_date));
                                        datePicker(tvSelectDate);
                                    }
                                });
                        builder1.show();
                    }
                } else {
                    tvSelectDate.setText(selectDate);
                }


            }
        }, hour + 1, minute, false);
        mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {

            }
        });

        mTimePicker.setCanceledOnTouchOutside(false);
        mTimePicker.show();

    }

    /**
     * Returns true only when endDate is strictly later than startDate. Both are parsed as
     * "yyyy-MM-dd HH:mm", for example "... 10:00" against "... 10:01" on the same day gives a
     * positive compareTo and true. If either string fails to parse, such as the placeholder text,
     * result stays 0 and the method returns false, as it does for equal times.
     */
    private boolean checkDates(String startDate, String endDate) {

        int result = 0;

        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            Date date1 = simpleDateFormat.parse(endDate);
            Date date2 = simpleDateFormat.parse(startDate);

            result = date1.compareTo(date2);

        } catch (Exception e) {

            e.printStackTrace();
        }
        return (result > 0);
    }
    /*---------------------- method end for select date from date picker--------------------*/

    private void iniIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b1 = intent.getBundleExtra("deviceIntent");
            if (b1 != null) {
                model = b1.getParcelable("deviceData");
                deviceListPosition = intent.getIntExtra("adapterPosition", 0);
            }
        }
    }

    /**
     * Binds the views, sets up a vertical list with dividers, starts the first page request and
     * builds the endless-scroll listener. The listener is attached to the RecyclerView later, in
     * iniRecycler, once rows exist.
     */
    private void iniViews() {
        list = new ArrayList<>();
        RV_DeviceProfile = findViewById(R.id.RV_DeviceProfile);
        PB_DeviceProfile = findViewById(R.id.PB_DeviceProfile);
        IV_Back = findViewById(R.id.IV_Back);
        IV_Refresh = findViewById(R.id.IV_Refresh);
        IV_DeleteProfile = findViewById(R.id.IV_DeleteProfile);
        LL_Recycler = findViewById(R.id.LL_Recycler);
        CV_no_item_found = findViewById(R.id.CV_no_item_found);
        FB_AddProfile = findViewById(R.id.FB_AddProfile);
        pullToRefresh = findViewById(R.id.pullToRefresh);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RV_DeviceProfile.setLayoutManager(layoutManager);
        RV_DeviceProfile.setHasFixedSize(true);
        RV_DeviceProfile.setNestedScrollingEnabled(false);
        RV_DeviceProfile.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        sendRequest("0");
        // The listener reports totalItemsCount, which becomes the next offset; for example after a
        // full first page of 20 rows, scrolling down requests count "20".
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                if (isFetchData) {
                    // Loading more needs both a full previous page (isFetchData) and at least 20
                    // rows on screen, so a short first page never triggers paging.
                    if (list.size() >= 20) {
                        isOnScroll = true;
                        sendRequest(String.valueOf(totalItemsCount));
                    }
                }
            }
        };
        isOnScroll = false;
    }

    @Override
    public void onJSONResponseListener(Object output) {

        String outputStr = (String) output;
        if (outputStr != null) {
            try {
                JSONObject object = new JSONObject(outputStr);


                switch (CURRENT_RESPONSE) {
                    case "URL_GET_PROFILING":
                        // The server sends "status" as a string, so it is compared with "true" as
                        // text.
                        if (object.getString("status").equals("true")) {
                            // A first-page or refresh reply replaces the rows; a load-more reply
                            // is appended after them.
                            if (!isOnScroll) {
                                list.clear();
                            }
                            JSONArray profileArray = object.getJSONArray("response");
                            for (int i = 0; i < profileArray.length(); i++) {
                                JSONObject profileObj = profileArray.getJSONObject(i);
                                DeviceProfilingModel modelProfile = new DeviceProfilingModel();
                                modelProfile.setType(profileObj.getString("type"));
                                modelProfile.setIp(profileObj.getString("ip"));
                                modelProfile.setUrl(profileObj.getString("url"));
                                list.add(modelProfile);
                            }
                            // A page of exactly 20 rows means more may follow; for example 20 rows
                            // keeps paging on, while 7 rows turns it off.
                            isFetchData = profileArray.length() == 20;
                        } else {
                            // A failed fetch stops further paging; the error toast is shown only
                            // for user-started fetches, not for load-more.
                            isFetchData = false;
                            if (!isOnScroll) {
                                Toast.makeText(this, object.getString("response"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // User-started fetches rebuild the adapter and choose between list and
                        // empty state; load-more only hides the indicators, lets the scroll
                        // listener fire again and refreshes the existing adapter.
                        if (!isOnScroll) {
                            iniRecycler();
                        } else {
                            if (pullToRefresh.isRefreshing()) {
                                pullToRefresh.setRefreshing(false);
                            }
                            if (PB_DeviceProfile != null) {
                                PB_DeviceProfile.setVisibility(View.GONE);
                            }
                            Utility.hideProgress();
                            scrollListener.resetState();
                            adapter.notifyDataSetChanged();
                        }
                        break;

                    case "URL_SET_PROFILING":
                        if (object.getString("status").equals("true")) {
                            // A successful set replaces all rows with the returned ones, whatever
                            // isOnScroll holds.
                            list.clear();

                            JSONArray profileArray = object.getJSONArray("response");
                            if (profileArray.length() > 0) {
                                for (int i = 0; i < profileArray.length(); i++) {
                                    JSONObject profileObj = profileArray.getJSONObject(i);
                                    DeviceProfilingModel modelProfile = new DeviceProfilingModel();
                                    modelProfile.setType(profileObj.getString("type"));
                                    modelProfile.setIp(profileObj.getString("ip"));
                                    modelProfile.setUrl(profileObj.getString("url"));
                                    list.add(modelProfile);
                                }
                                // Only a non-empty reply marks the device status "1" in the parent
                                // screen's list and refreshes that row.
                                isFetchData = profileArray.length() == 20;
                                DeviceProfilingActivity.devicesList.get(deviceListPosition).setDeviceStatus("1");
                                DeviceProfilingActivity.devicesAdapter.notifyItemChanged(deviceListPosition);
                            }

                            // With no rows returned, the reply's "message" field is shown instead
                            // of "response".
                            if (list.size() == 0) {
                                Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            // The add dialog closes whether or not the set succeeded.
                            dialog.dismiss();

                        } else {

                            isFetchData = false;
                            if (!isOnScroll) {
                                Toast.makeText(this, object.getString("response"), Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                        if (!isOnScroll) {
                            iniRecycler();
                        } else {
                            if (pullToRefresh.isRefreshing()) {
                                pullToRefresh.setRefreshing(false);
                            }
                            if (PB_DeviceProfile != null) {
                                PB_DeviceProfile.setVisibility(View.GONE);
                            }
                            Utility.hideProgress();
                            scrollListener.resetState();
                            adapter.notifyDataSetChanged();
                        }
                        break;

                    case "URL_DELETE_PROFILING":
                        if (object.getString("status").equals("true")) {

                            // A successful delete marks the device status "0" in the parent
                            // screen's list and empties this screen's rows.
                            DeviceProfilingActivity.devicesList.get(deviceListPosition).setDeviceStatus("0");
                            DeviceProfilingActivity.devicesAdapter.notifyDataSetChanged();
                            list.clear();
                            adapter.notifyDataSetChanged();
                            Utility.hideProgress();
                            Toast.makeText(DeviceProfilingSetupActivity.this, object.getString("response"), Toast.LENGTH_SHORT).show();
                        } else {
                            Utility.hideProgress();
                            Toast.makeText(DeviceProfilingSetupActivity.this, object.getString("response"), Toast.LENGTH_SHORT).show();
                        }
                        // Runs on success and failure alike; after a successful delete the empty
                        // list makes it show the no-item view and hide the delete button.
                        iniRecycler();
                        break;

                    case "CHANGE_STATUS":
                        if (object.getString("status").equals("true")) {
                            // The server's "response" value becomes the row's new type, which
                            // decides its color and click actions on the next bind.
                            list.get(adapterposition).setType(object.getString("response"));
                            adapter.notifyItemChanged(adapterposition);
                            Utility.hideProgress();
                        } else {
                            Utility.hideProgress();
                            Toast.makeText(DeviceProfilingSetupActivity.this, object.getString("response"), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (pullToRefresh.isRefreshing()) {
                    pullToRefresh.setRefreshing(false);
                }
                if (PB_DeviceProfile != null) {
                    PB_DeviceProfile.setVisibility(View.GONE);
                }
                Utility.hideProgress();
                if (CURRENT_RESPONSE.equals("URL_GET_PROFILING")) {
                    IV_DeleteProfile.setVisibility(View.INVISIBLE);
                    CV_no_item_found.setVisibility(View.VISIBLE);
                    LL_Recycler.setVisibility(View.GONE);

                } else {
                    Utility.alertMessage(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));
                }
            }

        } else {
            if (pullToRefresh.isRefreshing()) {
                pullToRefresh.setRefreshing(false);
            }
            Utility.hideProgress();
            if (PB_DeviceProfile != null) {
                PB_DeviceProfile.setVisibility(View.GONE);
            }
            if (CURRENT_RESPONSE.equals("URL_GET_PROFILING")) {
                IV_DeleteProfile.setVisibility(View.INVISIBLE);
                CV_no_item_found.setVisibility(View.VISIBLE);
                LL_Recycler.setVisibility(View.GONE);

            } else {
                Utility.alertMessage(this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.make_sure_your_thingz_firewall_is_power_on));

            }

        }
    }
    private ProfileAdapter adapter;

    /**
     * Hides every progress indicator, then shows either the list with a new adapter or the
     * empty-state view. It also decides whether the delete button is visible, since there is
     * nothing to delete without rows.
     */
    private void iniRecycler() {

        if (pullToRefresh.isRefreshing()) {
            pullToRefresh.setRefreshing(false);
        }
        if (PB_DeviceProfile != null) {
            PB_DeviceProfile.setVisibility(View.GONE);
        }
        Utility.hideProgress();
        if (list.size() > 0) {
            IV_DeleteProfile.setVisibility(View.VISIBLE);
            adapter = new ProfileAdapter();
            adapter.notifyDataSetChanged();
            RV_DeviceProfile.setAdapter(adapter);
            CV_no_item_found.setVisibility(View.GONE);
            LL_Recycler.setVisibility(View.VISIBLE);
            // The scroll listener is attached only when rows exist and is reset so its page count
            // starts again from this list.
            RV_DeviceProfile.addOnScrollListener(scrollListener);
            scrollListener.resetState();
        } else {
            IV_DeleteProfile.setVisibility(View.INVISIBLE);
            CV_no_item_found.setVisibility(View.VISIBLE);
            LL_Recycler.setVisibility(View.GONE);

        }

    }

    /**
     * Binds profile rows from the activity's list and turns a tap into a block or unblock request
     * through changeType.
     */
    class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.Holder> {

        @Override
        public ProfileAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return new ProfileAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_profiling, parent, false));

        }

        @Override
        public void onBindViewHolder(@NonNull ProfileAdapter.Holder holder, int position) {

            // This local model is the row's profile entry and hides the activity's device model
            // only within this method.
            DeviceProfilingModel model = list.get(position);

            // The view stored as TV_Mac shows the row's URL and TV_IP shows its IP.
            holder.TV_Mac.setText(model.getUrl());
            holder.TV_IP.setText(model.getIp());
            // Type "1" tints the status icon green, "2" red and "3" orange; any other type sets no
            // tint.
            switch (model.getType()) {
                case "1":
                    holder.IV_status.setColorFilter(Color.argb(255, 34, 139, 34));
                    break;
                case "2":
                    holder.IV_status.setColorFilter(Color.argb(255, 255, 0, 0));
                    break;
                case "3":
                    holder.IV_status.setColorFilter(Color.argb(255, 255, 140, 0));
                    break;
            }
            holder.itemView.setOnClickListener(view -> {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(DeviceProfilingSetupActivity.this);
                builder1.setTitle("Alert");
                builder1.setIcon(R.drawable.ic_warning);
                String title = model.getUrl();
                // A URL of "-" means the row has none, so the IP names it in the dialog instead.
                if (title.equals("-")) {
                    title = model.getIp();
                }
                // Type "1" offers only Block and type "2" only Unblock; type "3" offers both,
                // using the negative button for Block. Any other type shows the dialog with a
                // title and icon but no message or buttons.
                switch (model.getType()) {
                    case "1":
                        builder1.setMessage("Are you sure you want to block " + title);
                        builder1.setPositiveButton(
                                "Block",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The adapter position is captured at bind time and passed
                                        // on so the reply can update this row.
                                        changeType(model.getIp(), "1", position);
                                        dialog.cancel();
                                    }
                                });
                        break;
                    case "2":
                        builder1.setMessage("Are you sure you want to unblock " + title);
                        builder1.setPositiveButton(
                                "Unblock",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        changeType(model.getIp(), "2", position);
                                        dialog.cancel();
                                    }
                                });
                        break;
                    case "3":
                        builder1.setMessage("Are you sure you want to change status of " + title);
                        builder1.setPositiveButton(
                                "Unblock",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        changeType(model.getIp(), "2", position);
                                        dialog.cancel();
                                    }
                                });
                        builder1.setNegativeButton(
                                "Block",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        changeType(model.getIp(), "1", position);
                                        dialog.cancel();
                                    }
                                });
                        break;
                }
                builder1.show();
            });
        }

        /**
         * selectedIp is the row's IP, sent as "selectedip". Inside this
         * method "model" is the activity's device model, so mac, ip and host describe the device,
         * not the row. Type "1" goes to the black list and type "2" to the white list; any other
         * type sends nothing.
         */
        final void changeType(String selectedIp, String type, int position) {

            if (Utility.isWifiConnected(DeviceProfilingSetupActivity.this)) {
                Utility.showProgress(DeviceProfilingSetupActivity.this);
                if (NetworkModeSingleton.getInstance().getNetworkMode(DeviceProfilingSetupActivity.this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    try {
                        CURRENT_RESPONSE = "CHANGE_STATUS";
                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put("mac", model.getDeviceMac());
                        jsonObject.put("ip", model.getDeviceIP());
                        jsonObject.put("selectedip", selectedIp);
                        jsonObject.put("host", model.getDeviceName());
                        adapterposition = position;
                        // Type "1" goes to the black-list endpoint and "2" to the white-list
                        // endpoint; in both modes the tag and position are saved before the
                        // request starts.
                        switch (type) {
                            case "1":
                                new JsonTaskFirewall(DeviceProfilingSetupActivity.this, jsonObject).execute(Constants.URL_SET_BLACK_LIST);
                                break;

                            case "2":
                                new JsonTaskFirewall(DeviceProfilingSetupActivity.this, jsonObject).execute(Constants.URL_SET_WHITE_LIST);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(DeviceProfilingSetupActivity.this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    try {
                        CURRENT_RESPONSE = "CHANGE_STATUS";
                        adapterposition = position;
                        switch (type) {
                            case "1":
                                new JsonTaskFirewall(DeviceProfilingSetupActivity.this, "?mac=" + model.getDeviceMac() + "&ip=" + model.getDeviceIP() + "&selectedip=" + selectedIp + "&host=" + model.getDeviceName()).execute(Constants.URL_SET_BLACK_LIST);
                                break;

                            case "2":
                                new JsonTaskFirewall(DeviceProfilingSetupActivity.this, "?mac=" + model.getDeviceMac() + "&ip=" + model.getDeviceIP() + "&selectedip=" + selectedIp + "&host=" + model.getDeviceName()).execute(Constants.URL_SET_WHITE_LIST);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Size is read from the shared list on each call, so it follows clears and appends
            // made by the response handler.
            return list.size();
        }

        /**
         * Caches the row's views; the fields named TV_Mac and TV_IP are bound to the layout ids
         * TV_src_ip and TV_dest_ip.
         */
        class Holder extends RecyclerView.ViewHolder {
            TextView TV_Mac, TV_IP;
            ImageView IV_status;

            Holder(View itemView) {
                super(itemView);
                TV_Mac = itemView.findViewById(R.id.TV_src_ip);
                TV_IP = itemView.findViewById(R.id.TV_dest_ip);
                IV_status = itemView.findViewById(R.id.IV_status);
            }
        }
    }

}
