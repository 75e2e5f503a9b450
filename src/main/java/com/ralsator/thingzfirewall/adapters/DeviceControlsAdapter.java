/*
 * Shows the filtering controls ("Ad block", "Safe Search", "Adult") for one network device and
 * lets the user switch each on or off. Each row gets its colour from the model's status and its
 * icon from the model's name. A tap first checks whether the same feature is on from the home
 * screen, then asks for confirmation. It then sends the new status for this device's MAC to
 * Constants.URL_DEVICE_CONTROL through JsonTaskFirewall. Status "1" marks a control as active: it
 * is shown in the upload colour and offered for unblocking, and any other value is offered for
 * blocking.
 */
package com.ralsator.thingzfirewall.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.DashboardActivity;
import com.ralsator.thingzfirewall.activity.NetworkDevicesSetupActivity;
import com.ralsator.thingzfirewall.model.DeviceControlModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.List;

public class DeviceControlsAdapter extends RecyclerView.Adapter<DeviceControlsAdapter.Holder> {
    private Context context;
    private List<DeviceControlModel> list;
    /**
     * MAC of the device these controls belong to; every request sent from this adapter carries it.
     */
    private String DeviceMac;
    public DeviceControlsAdapter(Context context, List<DeviceControlModel> list, String deviceMac) {
        this.context = context;
        this.list = list;
        DeviceMac = deviceMac;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_control, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final DeviceControlModel model = list.get(position);
        // Active controls ("1") use the upload colour for both the name and the icon tint, and
        // others use the normal text colour. SRC_IN replaces the icon's colours but keeps its
        // shape.
        if (model.getStatus().equals("1")) {
            holder.TV_DeviceName.setTextColor(context.getResources().getColor(R.color.uploadColor));
            holder.IV_DeviceImage.setColorFilter(ContextCompat.getColor(context, R.color.uploadColor), PorterDuff.Mode.SRC_IN);
        }
        else {
            holder.TV_DeviceName.setTextColor(context.getResources().getColor(R.color.textColor));
            holder.IV_DeviceImage.setColorFilter(ContextCompat.getColor(context, R.color.textColor), PorterDuff.Mode.SRC_IN);
        }

        holder.TV_DeviceName.setText(model.getDeviceName());
        // There is no default branch, so a name other than these three leaves whatever image the
        // recycled view last held.
        switch (model.getDeviceName())
        {
            case "Ad block":
                Glide.with(context).load(R.drawable.ic_ad_block).into(holder.IV_DeviceImage);
                break;
            case "Safe Search":
                Glide.with(context).load(R.drawable.ic_safe_search).into(holder.IV_DeviceImage);
                break;
            case "Adult":
                Glide.with(context).load(R.drawable.ic_adult).into(holder.IV_DeviceImage);
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Turning an active control off is refused while the matching preference in
                // DashboardActivity.sharedPreferences holds "1". The warning dialog is shown and
                // the method returns before any confirmation. A missing key reads as "", so the
                // action goes ahead.
                if(model.getStatus().equals("1"))
                {
                    // Only these three names have a preference check; an active control with any
                    // other name goes straight to confirmation.
                    switch (model.getDeviceName())
                    {
                        case "Ad block":
                            if(DashboardActivity.sharedPreferences.getString(context.getResources().getString(R.string.is_adblock),"").equals("1"))
                            {
                                new AlertDialog.Builder(context)
                                        .setTitle(context.getResources().getString(R.string.warning))
                                        .setMessage("Please first disable "+model.getDeviceName()+" from Home Screen.")
                                        .setIcon(R.drawable.ic_warning)
                                        .setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                               dialog.dismiss();
                                            }
                                        }).show();
                                return;
                            }
                            break;

                        case "Safe Search":
                            if(DashboardActivity.sharedPreferences.getString(context.getResources().getString(R.string.is_safesearch),"").equals("1"))
                            {
                                new AlertDialog.Builder(context)
                                        .setTitle(context.getResources().getString(R.string.warning))
                                        .setMessage("Please first disable "+model.getDeviceName()+" from Home Screen.")
                                        .setIcon(R.drawable.ic_warning)
                                        .setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                return;
                            }
                            break;

                        case "Adult":
                            if(DashboardActivity.sharedPreferences.getString(context.getResources().getString(R.string.is_adult),"").equals("1"))
                            {
                                new AlertDialog.Builder(context)
                                        .setTitle(context.getResources().getString(R.string.warning))
                                        .setMessage("Please first disable "+model.getDeviceName()+" from Home Screen.")
                                        .setIcon(R.drawable.ic_warning)
                                        .setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                return;
                            }
                            break;
                    }
                }

                // The button text also serves as the verb in the question, so an active "Adult"
                // control asks "Are you sure you want to unblock Adult".
                final String button_text;
                if(model.getStatus().equals("1"))
                    button_text= "unblock";
                else
                    button_text = "Block";
                new AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.warning))
                        .setMessage("Are you sure you want to "+button_text+" "+model.getDeviceName())
                        .setIcon(R.drawable.ic_warning)
                        .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only "0" becomes "1"; "1" or any other current value becomes "0".
                        String status = "0";
                        if(model.getStatus().equals("0"))
                            status = "1";

                        // The request is sent only over Wi-Fi; otherwise a toast reports that
                        // there is no connection and nothing is sent.
                        if (Utility.isWifiConnected(context)) {
                            Utility.showProgress(context);
                            try {
                                // Parameters are joined as a query string, e.g. "?mac=<device
                                // mac>&deviceName=Adult&status=1".
                                String param = "?mac=" + DeviceMac +
                                        "&deviceName=" + model.getDeviceName()+
                                        "&status=" + status;
                                new JsonTaskFirewall(context, param).execute(Constants.URL_DEVICE_CONTROL);
                                // The request kind is recorded in a static field of
                                // NetworkDevicesSetupActivity after the task has been started.
                                NetworkDevicesSetupActivity.CURRENT_RESPONSE = "URL_DEVICE_CONTROL";
                            }
                            catch (Exception e)
                            {
                                // An exception while building or starting the task is only logged,
                                // and the dialog is still cancelled below.
                                e.printStackTrace();
                            }
                            dialog.cancel();
                        }
                        else {
                            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        private ImageView IV_DeviceImage;
        private TextView TV_DeviceName;

        public Holder(@NonNull View itemView) {
            super(itemView);
            IV_DeviceImage = itemView.findViewById(R.id.IV_DeviceControl);
            TV_DeviceName = itemView.findViewById(R.id.TV_DeviceName);
        }
    }
}
