/*
 * Displays network devices as selectable rows, each showing a type icon, name, IP, MAC, ID and an
 * online dot. Taps and long presses go to an OnItemClick callback set with setItemClick. Selection
 * is held twice, as positions in selectedItems and as device ID strings in selectedIdArray. The
 * only methods that change it are toggleSelection, selectAll and clearSelection, and each updates
 * both stores before notifying the RecyclerView. A private helper builds a bottom dialog that
 * posts the device's MAC, IP and host to Constants.URL_DELETE_PROFILING.
 */
package com.ralsator.thingzfirewall.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.DeviceProfilingActivity;
import com.ralsator.thingzfirewall.activity.DeviceProfilingSetupActivity;
import com.ralsator.thingzfirewall.model.DeviceModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class DeviceProfileAdapter extends RecyclerView.Adapter<DeviceProfileAdapter.Holder> {

    private Context context;
    private ArrayList<DeviceModel> list;
    private DeviceProfileAdapter.OnItemClick itemClick;
    /**
     * Selected positions, each mapped to true; its size is the selected count that
     * selectedItemCount returns.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Device IDs of the selected rows as strings, kept in step with selectedItems. getSelectedIds
     * returns this list itself, so callers see later changes.
     */
    private List<String> selectedIdArray;

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public DeviceProfileAdapter(Context context, ArrayList<DeviceModel> list) {
        this.context = context;
        this.list = list;
        selectedItems = new SparseBooleanArray();
        selectedIdArray = new ArrayList<>();
    }

    @NonNull
    @Override
    public DeviceProfileAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceProfileAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_devices, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceProfileAdapter.Holder holder, final int position) {
        DeviceModel model = list.get(position);

        holder.TV_Id.setText(model.getDeviceId() + "");

        // Types "1" to "6" map to the phone, laptop, smart device, security camera, IoT and Google
        // Home icons, and any other string falls to the unknown-device icon. A null type would
        // throw, because a string switch calls hashCode.
        switch (model.getDeviceType()) {
            case "1":
                Glide.with(context).load(R.drawable.ic_phone).into(holder.IV_Device);
                break;
            case "2":
                Glide.with(context).load(R.drawable.ic_laptop).into(holder.IV_Device);
                break;
            case "3":
                Glide.with(context).load(R.drawable.ic_smart_device).into(holder.IV_Device);
                break;
            case "4":
                Glide.with(context).load(R.drawable.ic_security_camera).into(holder.IV_Device);
                break;
            case "5":
                Glide.with(context).load(R.drawable.ic_internet_of_things).into(holder.IV_Device);
                break;
            case "6":
                Glide.with(context).load(R.drawable.ic_google_home).into(holder.IV_Device);
                break;
            default:
                Glide.with(context).load(R.drawable.unknw_dev).into(holder.IV_Device);
                break;
        }

        holder.TV_Host.setText(model.getDeviceName());
        holder.TV_IP.setText(model.getDeviceIP());
        holder.TV_Mac.setText(model.getDeviceMac());

        // Only status "1" shows the status dot, tinted green (RGB 34,139,34); any other value
        // hides it and frees its space.
        if (model.getDeviceStatus().equals("1")) {
            holder.IV_status.setVisibility(View.VISIBLE);
            holder.IV_status.setColorFilter(Color.argb(255, 34, 139, 34));
        } else
            holder.IV_status.setVisibility(View.GONE);

        holder.CL_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, a tap does nothing and a long press returns false, so the
                // press is not consumed.
                if (itemClick == null) return;
                itemClick.onItemClick(v, list.get(position), position);
            }
        });

        holder.CL_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClick == null) return false;
                itemClick.onLongPress(v, list.get(position), position);
                return true;
            }
        });

        // The background is reset from the selection on every bind; otherwise a recycled view
        // would keep its previous colour.
        toggleIcon(holder, position);
    }

    /**
     * Opens DeviceProfilingSetupActivity for the device at this position. The model goes into a
     * Bundle as a Parcelable under "deviceData", the bundle becomes the "deviceIntent" extra, and
     * the position is sent as "adapterPosition".
     */
    public void singleItemClick(View v, int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("deviceData", list.get(position));

        v.getContext().startActivity(new Intent(v.getContext(), DeviceProfilingSetupActivity.class).putExtra("deviceIntent", bundle).putExtra("adapterPosition", position));

    }

    private void toggleIcon(DeviceProfileAdapter.Holder holder, int position) {
        if (selectedItems.get(position, false)) {
            holder.CL_main.setBackgroundColor(context.getResources().getColor(R.color.RV_selected_color));
        } else {
            holder.CL_main.setBackgroundColor(context.getResources().getColor(R.color.colorBackground));
        }
    }

    public List<String> getSelectedIds() {
        return selectedIdArray;
    }

    public void clearSelection() {
        selectedItems.clear();
        selectedIdArray.clear();
        notifyDataSetChanged();
    }

    /**
     * Both stores are emptied before refilling, so no ID is added twice. For a 3-row list, this
     * ends with positions 0, 1 and 2 and three ID strings.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedIdArray.clear();
        for (int i = 0; i < list.size(); i++) {
            selectedItems.put(i, true);
            selectedIdArray.add(list.get(i).getDeviceId() + "");
        }
        notifyDataSetChanged();
    }

    public int selectedItemCount() {
        return selectedItems.size();
    }

    /**
     * A selected position is deleted and the first matching ID string is removed; an unselected
     * one is added to both. For example, toggling position 2 with device ID 7 adds {2: true} and
     * "7", and a second toggle removes both. Only that row is redrawn.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
            selectedIdArray.remove(list.get(position).getDeviceId() + "");
        } else {
            selectedIdArray.add(list.get(position).getDeviceId() + "");
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    public List<DeviceModel> getSelectedItems() {
        // SparseBooleanArray keeps its keys in ascending order, so the models come back in list
        // order, not in the order they were picked.
        List<DeviceModel> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(list.get(selectedItems.keyAt(i)));
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClick {
        void onItemClick(View v, DeviceModel model, int position);

        void onLongPress(View v, DeviceModel model, int position);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        TextView TV_Host, TV_IP, TV_Mac, TV_Id;
        ImageView IV_status, IV_Device;
        private ConstraintLayout CL_main;

        Holder(@NonNull View itemView) {
            super(itemView);
            // The layout ids differ from the field names: the host name goes into TV_attack_title,
            // the IP into TV_dest_ip, the MAC into TV_src_ip and the device icon into IV_attack.
            CL_main = itemView.findViewById(R.id.CL_main);
            TV_Id = itemView.findViewById(R.id.TV_Id);
            IV_Device = itemView.findViewById(R.id.IV_attack);
            IV_status = itemView.findViewById(R.id.IV_status);
            TV_IP = itemView.findViewById(R.id.TV_dest_ip);
            TV_Host = itemView.findViewById(R.id.TV_attack_title);
            TV_Mac = itemView.findViewById(R.id.TV_src_ip);
        }
    }

    /**
     * Vibrates for 200 ms if the device has a vibrator. It then shows a cancelable, untitled
     * dialog from dialog_action_delete that is full width, anchored to the bottom, and has a
     * transparent window background and the DialogAnimation style.
     */
    private void dialogDeleteProfile(final int position, final DeviceModel model) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_action_delete);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the window's current attributes first keeps them all and changes only the size,
        // gravity and animation.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(layoutParams);
        RelativeLayout RL_delete = dialog.findViewById(R.id.RL_delete);

        RL_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Without Wi-Fi no request is sent, but the dialog is still dismissed.
                    if (Utility.isWifiConnected(context)) {
                        Utility.showProgress(context);
                        // The position and a URL_DELETE_PROFILING marker are stored in static
                        // fields of DeviceProfilingActivity before the request starts.
                        DeviceProfilingActivity.adapterPosition = position;
                        DeviceProfilingActivity.CURRENT_RESPONSE = "URL_DELETE_PROFILING";
                        // The body is a JSON object with mac, ip and host. JSONObject.put can
                        // throw JSONException, which the catch below only logs, and the dialog
                        // then stays open.
                        JSONObject jsonObject = new JSONObject()
                                .put("mac", model.getDeviceMac())
                                .put("ip", model.getDeviceIP())
                                .put("host", model.getDeviceName());
                        new JsonTaskFirewall(context, jsonObject).execute(Constants.URL_DELETE_PROFILING);
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }
}
