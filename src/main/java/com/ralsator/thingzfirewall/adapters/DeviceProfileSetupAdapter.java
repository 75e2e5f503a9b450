/*
 * Shows a list of DeviceProfileSetupModel rows in a RecyclerView, each row inflated from
 * item_device_profile and filled with the model's date, destination, upload rate and download
 * rate. Tapping a row's info layout opens a full-width dialog with no title that repeats those
 * four values and closes from its close icon or a touch outside it. The adapter only reads the
 * list it was given and never changes it.
 */
package com.ralsator.thingzfirewall.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.DeviceProfileSetupModel;

import java.util.List;

public class DeviceProfileSetupAdapter extends RecyclerView.Adapter<DeviceProfileSetupAdapter.Holder> {
    private Context context;
    private List<DeviceProfileSetupModel> list;

    public DeviceProfileSetupAdapter(Context context, List<DeviceProfileSetupModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final DeviceProfileSetupAdapter.Holder holder, int position) {
        // The position indexes straight into the list, so the list's contents must match what the
        // RecyclerView was last told about.
        final DeviceProfileSetupModel deviceProfileSetupModel = list.get(position);

        holder.TV_date.setText(deviceProfileSetupModel.getDate());
        holder.TV_address.setText(deviceProfileSetupModel.getDestination());
        holder.TV_Up_Mbs.setText(deviceProfileSetupModel.getUpRate());
        holder.TV_Down_Mbs.setText(deviceProfileSetupModel.getDownRate());

        holder.LL_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.address_dialog);

                // Copies the window's current attributes and changes only width and height, so the
                // dialog spans the screen width, its height follows the layout's content, and
                // every other window attribute keeps its value.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);

                TextView TV_date = dialog.findViewById(R.id.TV_DialogDate);
                TextView TV_address = dialog.findViewById(R.id.TV_DialogAddress);
                TextView TV_Upload = dialog.findViewById(R.id.TV_DialogUpload);
                TextView TV_Download = dialog.findViewById(R.id.TV_DialogDownload);
                // Text is copied from the bound row views, which already hold the model's values,
                // so the dialog shows exactly what the row shows.
                TV_date.setText(holder.TV_date.getText());
                TV_address.setText(holder.TV_address.getText());
                TV_Upload.setText(holder.TV_Up_Mbs.getText());
                TV_Download.setText(holder.TV_Down_Mbs.getText());

                ImageView iv_close = dialog.findViewById(R.id.iv_close);

                // The close icon is the explicit way out, since the dialog was made non-cancelable
                // above.
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Set just before show so that a touch outside the dialog also closes it, in
                // addition to the close icon.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        // The upload and download icons are fixed drawables loaded through Glide on every bind,
        // whatever the model holds.
        Glide.with(context).load(R.drawable.ic_upload).into(holder.IV_Up_Status);
        Glide.with(context).load(R.drawable.ic_download).into(holder.IV_Down_Status);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per inflated row so binding does not repeat findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {

        private TextView TV_date, TV_address, TV_Up_Mbs, TV_Down_Mbs;
        private ImageView IV_Up_Status, IV_Down_Status;
        private LinearLayout LL_info;

        Holder(@NonNull View itemView) {
            super(itemView);

            TV_date = itemView.findViewById(R.id.TV_date);
            TV_address = itemView.findViewById(R.id.TV_address);
            TV_Up_Mbs = itemView.findViewById(R.id.TV_Up_Mbs);
            TV_Down_Mbs = itemView.findViewById(R.id.TV_Down_Mbs);
            IV_Down_Status = itemView.findViewById(R.id.IV_Down_Status);
            IV_Up_Status = itemView.findViewById(R.id.IV_Up_Status);
            LL_info = itemView.findViewById(R.id.LL_Info);
        }
    }
}
