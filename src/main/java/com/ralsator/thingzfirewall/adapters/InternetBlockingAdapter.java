/*
 * Shows internet-blocking time slots as rows of a RecyclerView and turns the user's actions on a
 * row into requests to the "/updateinternetmanagement" endpoint. Binding fills each row from its
 * InternetBlockingModel, converting stored 24-hour times to 12-hour text. A toggle sends a status
 * request, a long press asks before sending a delete, and the edit icon opens a bottom dialog
 * whose Save sends an update. All three requests follow one path: check Wi-Fi, show progress, set
 * InternetBlockingActivity.CURRENT_RESPONSE, then send either a JSON body or a query string
 * through JsonTaskFirewall, depending on the stored network mode.
 */
package com.ralsator.thingzfirewall.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ca.antonious.materialdaypicker.MaterialDayPicker;

import com.suke.widget.SwitchButton;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.InternetBlockingActivity;
import com.ralsator.thingzfirewall.model.InternetBlockingModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.RangeTimePickerDialog;
import com.ralsator.thingzfirewall.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Keeps the caller's list as given and reads rows from it by position, so the list's size decides
 * getItemCount.
 */
public class InternetBlockingAdapter extends RecyclerView.Adapter<InternetBlockingAdapter.Holder> {

    private Context context;
    private List<InternetBlockingModel> list;
    /**
     * Two formatters shared by get12Hr and get24Hr, one for the stored 24-hour form and one for
     * the 12-hour form shown on screen.
     */
    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");

    public InternetBlockingAdapter(Context context, List<InternetBlockingModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView adds the row view to the parent
        // itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_internet_blocking, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final InternetBlockingModel model = list.get(position);
        // Only status 1 shows as on; any other value shows as off. The stored state is set
        // without the animation, which would report the change to the row's listener when it
        // ends, so binding itself never sends a status request.
        holder.SB_item_toggle.setEnableEffect(false);
        if(model.getStatus()== 1){
            holder.SB_item_toggle.setChecked(true);
        }else{
            holder.SB_item_toggle.setChecked(false);
        }
        holder.SB_item_toggle.setEnableEffect(true);
        // The switch reports only a boolean, which is mapped to status "1" when turned on and "0"
        // when turned off, together with this row's slot id.
        holder.SB_item_toggle.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked){
                    onToggleChanged(""+ model.getSlotId(),"1");
                }else if(!isChecked){
                    onToggleChanged(""+ model.getSlotId(),"0");
                }
            }
        });
        // The slot id shown here is read back as text by the delete and edit actions, so it is the
        // value those requests send.
        holder.TV_slot_id.setText("" + model.getSlotId());
        holder.TV_days.setText(model.getDays());
        // get12Hr splits the time into the clock part and the AM/PM marker, for example "18:30:00"
        // into "06:30" and "PM", which go to separate views.
        String[] start = get12Hr(model.getStartTime());
        holder.TV_start_time.setText(start[0]);
        holder.TV_start_time_label.setText(start[1]);

        String[] end = get12Hr(model.getEndTime());
        holder.TV_end_time.setText(end[0]);
        holder.TV_end_time_label.setText(end[1]);

        holder.IV_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTime(holder, model);
            }
        });
        // Returning true consumes the long press, so it is not also delivered as a normal click on
        // the row.
        holder.CL_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new AlertDialog.Builder(context)
                        .setTitle("Delete Time.")
                        .setMessage("Are you sure you want to delete this blocking time.")
                        .setIcon(R.drawable.ic_warning)
                        .setCancelable(false)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The MAC address is read from the activity's static TV_mac view
                                // at the moment Delete is confirmed, not from the model.
                                onDeleteRequest(holder.TV_slot_id.getText() + "", InternetBlockingActivity.TV_mac.getText().toString());
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel only paints the row white and closes the dialog; it sends
                                // nothing.
                                holder.CL_main.setBackgroundColor(context.getResources().getColor(R.color.white));
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each child view by id once, when the holder is created, so binding does not repeat
     * the search.
     */
    static class Holder extends RecyclerView.ViewHolder {
        private ConstraintLayout CL_main;
        private TextView TV_slot_id;
        private TextView TV_end_time;
        private TextView TV_end_time_label;
        private TextView TV_start_time;
        private TextView TV_start_time_label;
        private TextView TV_days;
        private SwitchButton SB_item_toggle;
        private ImageView IV_edit;

        private Holder(View itemView) {
            super(itemView);
            CL_main = itemView.findViewById(R.id.CL_main);
            TV_slot_id = itemView.findViewById(R.id.slot_id);
            TV_end_time = itemView.findViewById(R.id.end_time);
            TV_end_time_label = itemView.findViewById(R.id.end_time_label);
            TV_start_time = itemView.findViewById(R.id.start_time);
            TV_start_time_label = itemView.findViewById(R.id.start_time_label);
            TV_days = itemView.findViewById(R.id.days);
            SB_item_toggle = itemView.findViewById(R.id.switchButton);
            IV_edit = itemView.findViewById(R.id.edit);
        }
    }

    /**
     * Parses "HH:mm:ss" and reformats it as "hh:mm a", then splits on the space, so a result
     * always has two parts. For example "9:5:00" gives "09:05" and "AM", because numeric fields
     * not next to another number accept one digit when parsing.
     */
    public String[] get12Hr(String _24HourTime) {
        String time;
        try {
            Date _24HourDt = _24HourSDF.parse(_24HourTime);
            time = _12HourSDF.format(_24HourDt).toString();
            return time.split(" ");
        } catch (Exception e) {
            String s = "00:00 AM";
            e.printStackTrace();
            return  s.split(" ");
        }

    }

    /**
     * Turns the dialog's 12-hour text back into hour, minute and second parts, for example "06:30
     * PM    " into "18", "30" and "00". DateFormat.parse(String) stops at the end of the pattern,
     * so the trailing spaces the dialog adds do not make it fail.
     */
    public String[] get24Hr(String _12HourTime) {
        String time;
        try {
            Date _12HourDt = _12HourSDF.parse(_12HourTime);
            time = _24HourSDF.format(_12HourDt).toString();
            return time.split(":");
        } catch (Exception e) {
            String s = "00:00:00";
            e.printStackTrace();
            return  s.split(":");
        }

    }

    /**
     * Deletes one slot of the given device. Nothing is sent without Wi-Fi; instead a "connection
     * failed" alert is shown.
     */
    private void onDeleteRequest(String slot_id, String macid) {
        if(Utility.isWifiConnected(context)){
            Utility.showProgress(context);
            try {
                // The static response tag is set before the task starts, so the tag names this
                // delete when the request goes out.
                InternetBlockingActivity.CURRENT_RESPONSE = "DELETE_INTERNET_BLOCKING";
                // In HTTP mode the fields travel as a JSON object; JSONObject.put can throw
                // JSONException, which the catch below handles.
                if (NetworkModeSingleton.getInstance().getNetworkMode(context, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(context, new JSONObject()
                            .put("action","delete")
                            .put("slot_id", slot_id)
                            .put("mac", macid))
                            .execute("/updateinternetmanagement");
                }else if (NetworkModeSingleton.getInstance().getNetworkMode(context, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    // In HTTPS mode the same fields are sent as a query string appended to the
                    // endpoint path, joined without encoding.
                    new JsonTaskFirewall(context,"?action=delete"+"&slot_id="+slot_id+"&mac=" + macid)
                            .execute("/updateinternetmanagement");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Utility.alertNoInternet(context,context.getResources().getString(R.string.connection_failed),context.getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * Updates a slot's days and its start and end times. It follows the same Wi-Fi check, progress
     * and mode branching as onDeleteRequest, but sends no MAC address.
     */
    private void onEditRequest(String slot_id,String days, String start,String end) {
        if(Utility.isWifiConnected(context)){
            Utility.showProgress(context);
            try {
                InternetBlockingActivity.CURRENT_RESPONSE = "UPDATE_INTERNET_BLOCKING";
                if (NetworkModeSingleton.getInstance().getNetworkMode(context, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(context, new JSONObject()
                            .put("action","update")
                            .put("slot_id", slot_id)
                            .put("days", days)
                            .put("start", start)
                            .put("end", end))
                            .execute("/updateinternetmanagement");
                }else if (NetworkModeSingleton.getInstance().getNetworkMode(context, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    // The days value is the JSON array text built in editTime, so its brackets and
                    // quotes become part of the query string.
                    new JsonTaskFirewall(context,"?action=update"+"&slot_id="+slot_id+"&days="+days+"&start=" + start+"&end=" + end)
                            .execute("/updateinternetmanagement");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Utility.alertNoInternet(context,context.getResources().getString(R.string.connection_failed),context.getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * Enables or disables a slot by sending its status, "1" or "0", using the same Wi-Fi check and
     * mode branching as the other requests.
     */
    private void onToggleChanged(String slot_id,String status) {
        if(Utility.isWifiConnected(context)){
            Utility.showProgress(context);
            try {
                InternetBlockingActivity.CURRENT_RESPONSE = "SET_SLOT_INTERNET_BLOCKING";
                if (NetworkModeSingleton.getInstance().getNetworkMode(context, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(context, new JSONObject()
                            .put("action","status")
                            .put("slot_id", slot_id)
                            .put("status", status))
                            .execute("/updateinternetmanagement");
                }else if (NetworkModeSingleton.getInstance().getNetworkMode(context, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(context,"?action=status"+"&slot_id="+slot_id+"&status=" + status)
                            .execute("/updateinternetmanagement");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Utility.alertNoInternet(context,context.getResources().getString(R.string.connection_failed),context.getResources().getString(R.string.no_internet_connection));
        }
    }


    /**
     * Builds a bottom-sheet edit dialog prefilled from the row's model. Time pickers edit the
     * start and end text, the day picker edits the days, and Save converts both back to the
     * request format.
     */
    private void editTime(Holder holder, InternetBlockingModel item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_add_block_time);
        // A transparent window background lets the layout's own background show. The attributes
        // copied below make the dialog full width, as tall as its content, and docked to the
        // bottom with the project's animation.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(layoutParams);

        final ImageView IV_cancle = dialog.findViewById(R.id.IV_cancle);
        final TextView TV_start_time = dialog.findViewById(R.id.startTime);
        final TextView TV_end_time = dialog.findViewById(R.id.endTime);
        TextView TV_Title = dialog.findViewById(R.id.TV_Title);
        TV_Title.setText("Edit Blocking Time");
        Button btnSave = dialog.findViewById(R.id.btnSave);
        final MaterialDayPicker materialDayPicker = dialog.findViewById(R.id.day_picker);
        IV_cancle.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // The time texts get four trailing spaces. get24Hr and the time checks tolerate them
        // because parsing ignores text after the pattern.
        String[] start = get12Hr(item.getStartTime());
        TV_start_time.setText(start[0] + " " + start[1] + "    ");
        String[] end = get12Hr(item.getEndTime());
        TV_end_time.setText(end[0] + " " + end[1] + "    ");

        TV_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the time currently shown, for example "10:15 PM    " opens
                // at hour 22, minute 15.
                String[] start = get24Hr(TV_start_time.getText().toString());
                RangeTimePickerDialog mTimePicker = new RangeTimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int min) {
                        String[] time = get12Hr(hour + ":" + min + ":00");
                        // The new start is kept only if the current end is strictly later.
                        // Otherwise an alert is shown and the start text stays unchanged.
                        if (checkStartTime(TV_end_time.getText().toString(), time[0] + " " + time[1] + "    ")) {
                            TV_start_time.setText(time[0] + " " + time[1] + "    ");
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Alert");
                            builder.setIcon(R.drawable.ic_warning);
                            builder.setMessage("Start Time must be less than End Time.");
                            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }
                    }
                }, Integer.valueOf(start[0]), Integer.valueOf(start[1]), false);
                mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });
                // With touch outside disabled, the picker closes only through its own buttons or
                // the back key.
                mTimePicker.setCanceledOnTouchOutside(false);
                mTimePicker.show();
            }
        });
        TV_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the start picker: it opens at the shown end time, and its result is
                // checked against the current start.
                String[] end = get24Hr(TV_end_time.getText().toString());
                RangeTimePickerDialog mTimePicker = new RangeTimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int min) {
                        String[] time = get12Hr(hour + ":" + min + ":00");
                        // checkEndTime uses the same strict rule, so an end equal to the start, or
                        // earlier as in 10:00 PM to 06:00 AM, is refused.
                        if (checkEndTime(TV_start_time.getText().toString(), time[0] + " " + time[1] + "    ")) {
                            TV_end_time.setText(time[0] + " " + time[1] + "    ");
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Alert");
                            builder.setIcon(R.drawable.ic_warning);
                            builder.setMessage("End Time must be greater than Start Time.");
                            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }
                    }
                }, Integer.valueOf(end[0]), Integer.valueOf(end[1]), false);
                mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });
                mTimePicker.setCanceledOnTouchOutside(false);
                mTimePicker.show();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one day is required; the dialog stays open when none is selected.
                if (materialDayPicker.getSelectedDays().size() == 0) {
                    Utility.alertMessage(context, "Alert", "Select at least one day to add block time.");
                } else {
                    // The days list starts as an open JSON array with an opening quote. Each
                    // selected day is appended with a comma in Monday-to-Sunday order, and the
                    // last comma is swapped for the closing quote and bracket.
                    String days = "[\"";
                    // All seven days collapse to the single token "All" instead of listing each
                    // day.
                    if (materialDayPicker.getSelectedDays().size() == 7) {
                        days = "[\"All\"]";
                    } else {
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.MONDAY)) {
                            days = days + "Mon,";
                        }
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.TUESDAY)) {
                            days = days + "Tue,";
                        }
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.WEDNESDAY)) {
                            days = days + "Wed,";
                        }
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.THURSDAY)) {
                            days = days + "Thu,";
                        }
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.FRIDAY)) {
                            days = days + "Fri,";
                        }
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.SATURDAY)) {
                            days = days + "Sat,";
                        }
                        if (materialDayPicker.isSelected(MaterialDayPicker.Weekday.SUNDAY)) {
                            days = days + "Sun,";
                        }
                        // For Mon and Wed this turns "[\"Mon,Wed," into "[\"Mon,Wed\"]", which the
                        // replace below makes ["Mon","Wed"].
                        if (days.endsWith(",")) {
                            days = days.substring(0, days.length() - 1) + "\"]";
                        }
                    }
                    // Both times go back to the "HH:mm:ss" form, for example "06:30 PM    "
                    // becomes "18:30:00".
                    String[] start = get24Hr(TV_start_time.getText().toString());
                    String[] end = get24Hr(TV_end_time.getText().toString());
                    // Turn the comma list into a JSON string array
                    days = days.replace(",", "\",\"");
                    // The slot id is taken from the holder's text view rather than from the model.
                    onEditRequest(holder.TV_slot_id.getText().toString(), days, start[0] + ":" + start[1] + ":" + start[2], end[0] + ":" + end[1] + ":" + end[2]);
                    dialog.dismiss();
                }
            }
        });
        // The model's days are read as space-separated tokens; tokens that match no case are
        // ignored.
        String[] dayofWeek = item.getDays().split(" ");
        for (int i = 0; i < dayofWeek.length; i++) {
            switch (dayofWeek[i]) {
                case "Mon":
                    materialDayPicker.selectDay(MaterialDayPicker.Weekday.MONDAY);
                    break;
                case "Tue":
                    materialDayPicker.selectDay(MaterialDayPicker.Weekday.TUESDAY);
                    break;
                case "Wed":
                    materialDayPicker.selectDay(MaterialDayPicker.Weekday.WEDNESDAY);
                    break;
                case "Thu":
                    materialDayPicker.selectDay(MaterialDayPicker.Weekday.THURSDAY);
                    break;
                case "Fri":
                    materialDayPicker.selectDay(MaterialDayPicker.Weekday.FRIDAY);
                    break;
                case "Sat":
                    materialDayPicker.selectDay(MaterialDayPicker.Weekday.SATURDAY);
                    break;
                case "Sun":
                    materialDayPicker.selectDay(MaterialDayPicker.Weekday.SUNDAY);
                    break;
                // "Everyday" selects every day, which Save then sends as "All".
                case "Everyday":
                    materialDayPicker.selectAllDays();
                    break;
            }
        }
        // The dialog is shown only after all listeners and the preselected days are set.
        dialog.show();
    }

    /**
     * Both times are parsed as "hh:mm a", so only the time of day is compared. The result is true
     * only when the end is strictly later than the start.
     */
    private boolean checkEndTime(String start, String end) {
        boolean valid = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            Date endDate = sdf.parse(end);
            Date startDate = sdf.parse(start);
            if (endDate.compareTo(startDate) > 0) {
                valid = true;
            } else {
                valid = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            valid = false;
        }
        return valid;
    }

    /**
     * Takes the end first and applies the same strict rule as checkEndTime: true only when the end
     * is later than the proposed start.
     */
    private boolean checkStartTime(String end, String start) {
        boolean valid = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            Date endDate = sdf.parse(end);
            Date startDate = sdf.parse(start);
            if (endDate.compareTo(startDate) > 0) {
                valid = true;
            } else {
                valid = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            valid = false;
        }
        return valid;
    }
}
