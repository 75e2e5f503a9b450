/*
 * Shows DeviceModel rows in a RecyclerView and routes taps by callFrom: "Devices" opens the device
 * setup screen or hands the tap to an OnItemClick listener, "SecurityPoliciesActivity" writes the
 * chosen device into that activity's static fields and finishes, and the child-behaviour string
 * opens ChildBehaviourActivity. It also keeps a multi-selection as two parallel records, the
 * selected positions and the selected device ids as strings, which toggleSelection, selectAll and
 * clearSelection keep in step and which toggleIcon uses to colour the row. When notification is
 * "true" and a MAC is given, the row with that MAC shows an animated status icon.
 */
package com.ralsator.thingzfirewall.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.ChildBehaviourActivity;
import com.ralsator.thingzfirewall.activity.NetworkDevicesSetupActivity;
import com.ralsator.thingzfirewall.activity.SecurityPoliciesActivity;
import com.ralsator.thingzfirewall.model.DeviceModel;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.Holder> {
    private Context context;
    private ArrayList<DeviceModel> list;
    /**
     * Holds selected positions mapped to true; deselecting deletes the key rather than storing
     * false, so size() equals the number of selected rows.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Device ids of the selected rows as strings, in the order they were added, kept alongside
     * selectedItems.
     */
    private List<String> selectedIdArray;
    private String callFrom, notification, macAddress;
    private OnItemClick itemClick;
    /**
     * Position of the row whose MAC matched the notification; the five-argument constructor starts
     * it at -1, meaning no match yet.
     */
    private int p_Notification;

    public DevicesAdapter(Context context, ArrayList<DeviceModel> list, String callFrom, String notification, String macAddress) {
        this.context = context;
        this.list = list;
        this.callFrom = callFrom;
        this.notification = notification;
        this.p_Notification = -1;
        this.macAddress = macAddress;
        selectedItems = new SparseBooleanArray();
        selectedIdArray = new ArrayList<>();
    }

    /**
     * In this form macAddress stays null and p_Notification keeps its default of 0.
     */
    public DevicesAdapter(Context context, ArrayList<DeviceModel> list, String callFrom, String notification) {
        this.context = context;
        this.list = list;
        this.callFrom = callFrom;
        this.notification = notification;
        selectedItems = new SparseBooleanArray();
        selectedIdArray = new ArrayList<>();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_devices, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        final DeviceModel model = list.get(position);
        // Animate the status icon of the device that the notification refers to
        if (notification.equals("true") && !macAddress.equals("")) {
            // Records this position as the notified row and flags the model, so the check below
            // keeps the icon visible; a model whose MAC does not match is left unchanged here.
            if (macAddress.equals(model.getDeviceMac())) {
                p_Notification = position;
                model.setNotification(true);
                holder.IV_status.setVisibility(View.VISIBLE);
                ((AnimationDrawable) holder.IV_status.getDrawable()).start();
            }

        } else {
            // With no active notification, every bound model has its flag cleared.
            model.setNotification(false);
            holder.IV_status.setVisibility(View.GONE);
        }

        // Makes the final icon decision, so a recycled holder never keeps an earlier row's
        // animation. Example: the MAC matches row 3, so p_Notification is 3; when row 5 is later
        // bound into that holder, the test fails and the icon is hidden.
        if (p_Notification == position && model.isNotification()) {
            holder.IV_status.setVisibility(View.VISIBLE);
            ((AnimationDrawable) holder.IV_status.getDrawable()).start();
        } else {
            holder.IV_status.setVisibility(View.GONE);
        }

        // Device type codes "1" to "6" each pick their own icon; any other value, including an
        // empty string, gets the unknown-device image, and a null type would throw from the string
        // switch.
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
        // A status of "1" gives a white card and any other status gives light gray.
        if (model.getDeviceStatus().equals("1"))
            holder.CV_Devices.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        else
            holder.CV_Devices.setCardBackgroundColor(context.getResources().getColor(R.color.lightgray));

        // The listener on the whole row routes by callFrom, and any other callFrom value makes a
        // tap do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callFrom.equals("Devices")) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("deviceData", model);
                    // Sends the model as a Parcelable in a bundle under "deviceIntent", along with
                    // the adapter position.
                    v.getContext().startActivity(new Intent(v.getContext(), NetworkDevicesSetupActivity.class).putExtra("deviceIntent", bundle).putExtra("position", position));
                } else if (callFrom.equals("SecurityPoliciesActivity")) {
                    // Writes straight into static fields of SecurityPoliciesActivity and then
                    // finishes the host; context must be an Activity, or the cast fails.
                    SecurityPoliciesActivity.TV_IpAddress.setText(model.getDeviceName());
                    SecurityPoliciesActivity.rule_ip = model.getDeviceIP();
                    ((Activity) context).finish();
                } else if (callFrom.equals(v.getContext().getResources().getString(R.string.child_behaviour))) {
                    Bundle b = new Bundle();
                    b.putParcelable("deviceData", model);
                    v.getContext().startActivity(new Intent(v.getContext(), ChildBehaviourActivity.class).putExtra("deviceIntent", b));
                }

            }
        });

        // Concatenating with "" turns the id into a String before it reaches setText.
        holder.TV_Id.setText("" + model.getDeviceId());
        holder.CL_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Unlike the row listener, this one does nothing until setItemClick has supplied a
                // listener, even in modes that never call it.
                if (itemClick == null) {
                    return;
                }
                if (callFrom.equals("SecurityPoliciesActivity")) {
                    SecurityPoliciesActivity.TV_IpAddress.setText(model.getDeviceName());
                    SecurityPoliciesActivity.rule_ip = model.getDeviceIP();
                    ((Activity) context).finish();
                } else if (callFrom.equals("Devices")) {
                    // In "Devices" mode the action is left to the listener, which receives the
                    // model at the bound position.
                    itemClick.onItemClick(v, list.get(position), position);
                } else if (callFrom.equals(v.getContext().getResources().getString(R.string.child_behaviour))) {
                    Bundle b = new Bundle();
                    b.putParcelable("deviceData", model);
                    v.getContext().startActivity(new Intent(v.getContext(), ChildBehaviourActivity.class).putExtra("deviceIntent", b));
                }


            }
        });

        holder.CL_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press is handled only when a listener is set and the mode is neither
                // security policy nor child behaviour; otherwise returning false leaves the event
                // unconsumed.
                if (itemClick != null && !callFrom.equals("SecurityPoliciesActivity") && !callFrom.equals(v.getContext().getResources().getString(R.string.child_behaviour))) {
                    itemClick.onLongPress(v, list.get(position), position);
                    return true;
                }
                return false;
            }
        });

        // Runs on every bind so a recycled holder shows this position's current selection state.
        toggleIcon(holder, position);
    }

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface OnItemClick {
        void onItemClick(View view, DeviceModel deviceModel, int position);

        void onLongPress(View view, DeviceModel deviceModel, int position);
    }

    /**
     * Selected rows get RV_selected_color, and unselected rows fall back to white or light gray by
     * device status, just like the card.
     */
    private void toggleIcon(@NonNull Holder holder, final int position) {
        if (selectedItems.get(position, false)) {
            holder.CL_main.setBackgroundColor(context.getResources().getColor(R.color.RV_selected_color));
        } else {
            if (list.get(position).getDeviceStatus().equals("1"))
                holder.CL_main.setBackgroundColor(context.getResources().getColor(R.color.white));
            else
                holder.CL_main.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
        }
    }

    /**
     * Returns the adapter's own list, so the caller sees later selection changes.
     */
    public List<String> getSelectedIds() {
        return selectedIdArray;
    }

    public void clearSelection() {
        selectedItems.clear();
        selectedIdArray.clear();
        // The whole list is refreshed because any row may have been selected.
        notifyDataSetChanged();
    }

    /**
     * Clears both records first so no id is added twice. Example: three devices with ids 7, 8 and
     * 9 give positions 0 to 2 and the ids "7", "8" and "9".
     */
    public void selectAll() {
        selectedItems.clear();
        selectedIdArray.clear();
        for (int i = 0; i < list.size(); i++) {
            selectedItems.put(i, true);
            selectedIdArray.add("" + list.get(i).getDeviceId());
        }
        notifyDataSetChanged();
    }

    public int selectedItemCount() {
        // Counts positions, not ids; the two records agree as long as only these methods change
        // them.
        return selectedItems.size();
    }

    /**
     * Works only for a position inside the list. The id is removed with List.remove(Object), which
     * drops the first equal string. Example: toggling position 2 whose id is 9 twice adds "9" and
     * then removes it.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            selectedIdArray.remove("" + list.get(pos).getDeviceId());
        } else {
            selectedIdArray.add("" + list.get(pos).getDeviceId());
            selectedItems.put(pos, true);
        }
        // Only this row is rebound, which re-runs toggleIcon for it.
        notifyItemChanged(pos);
    }

    /**
     * Builds the same intent as the "Devices" row tap, but starts it from the adapter's context
     * rather than from a view's.
     */
    public void changeActivity(int position) {
        Bundle b = new Bundle();
        b.putParcelable("deviceData", list.get(position));
        context.startActivity(new Intent(context, NetworkDevicesSetupActivity.class).putExtra("deviceIntent", b).putExtra("position", position));
    }

    /**
     * Maps each selected position back to its model; SparseBooleanArray keeps its keys in
     * ascending order, so the result follows list order.
     */
    public List<DeviceModel> getSelectedItems() {
        List<DeviceModel> selItems = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            selItems.add(list.get(selectedItems.keyAt(i)));

        }
        return selItems;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The device image, host and MAC fields are bound to the ids IV_attack, TV_attack_title and
     * TV_src_ip.
     */
    static class Holder extends RecyclerView.ViewHolder {

        private ImageView IV_Device, IV_status;
        private TextView TV_Host, TV_IP, TV_Mac, TV_Id;
        private ConstraintLayout CL_main;
        private CardView CV_Devices;

        Holder(@NonNull View itemView) {
            super(itemView);

            IV_Device = itemView.findViewById(R.id.IV_attack);
            IV_status = itemView.findViewById(R.id.IV_status);
            TV_IP = itemView.findViewById(R.id.TV_dest_ip);
            TV_Host = itemView.findViewById(R.id.TV_attack_title);
            TV_Mac = itemView.findViewById(R.id.TV_src_ip);
            CV_Devices = itemView.findViewById(R.id.CV_Devices);
            TV_Id = itemView.findViewById(R.id.TV_Id);
            CL_main = itemView.findViewById(R.id.CL_main);
        }
    }
}
