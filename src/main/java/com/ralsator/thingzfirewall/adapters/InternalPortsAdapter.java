/*
 * Lists devices in a RecyclerView as an accordion in which at most one row is expanded, tracked by
 * recPos. A tap changes recPos and rebinds every row, and each bind copies that state into the
 * model's isvisible flag. An expanded row shows the device IP, the date and a nested
 * OpenPortAdapter list of its ports.
 */
package com.ralsator.thingzfirewall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.InternalPortsModel;

import java.util.List;

public class InternalPortsAdapter extends RecyclerView.Adapter<InternalPortsAdapter.Holder> {
    private List<InternalPortsModel> list;
    private Context context;
    /**
     * Position of the single expanded row, or -1 when every row is collapsed. This field is the
     * source of truth; the model flags only mirror it after a bind.
     */
    private int recPos;

    public InternalPortsAdapter(Context context, List<InternalPortsModel> list) {
        this.context = context;
        this.list = list;
        recPos = -1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_internal_ports, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        final InternalPortsModel model = list.get(position);
        holder.TV_DeviceName.setText(model.getDeviceName());
        // Tapping the open row collapses everything, and tapping any other row moves the expansion
        // there. For example, with row 2 open, a tap on row 5 sets recPos to 5, and the full
        // rebind closes row 2 and opens row 5. position is the value captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.isIsvisible()) {
                    recPos = -1;
                    notifyDataSetChanged();
                } else {
                    recPos = position;
                    notifyDataSetChanged();
                }
            }
        });
        if (recPos == position) {
            model.setIsvisible(true);
            holder.LL_PortDetails.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.ic_remove).into(holder.IV_Port_Action);
            // An expanded row with no ports keeps its details panel hidden, though its icon still
            // shows the remove image. IP and time are set only in this branch.
            if (model.getPortsDetails().size() > 0) {
                OpenPortAdapter adapter = new OpenPortAdapter(context, model.getPortsDetails());
                holder.RV_Details_ports.setLayoutManager(new LinearLayoutManager(context));
                holder.RV_Details_ports.setNestedScrollingEnabled(false);
                holder.RV_Details_ports.setHasFixedSize(false);
                adapter.notifyDataSetChanged();
                holder.RV_Details_ports.setAdapter(adapter);
                holder.TV_DeviceIP.setText(model.getDeviceIP());
                holder.TV_Time.setText(model.getDate());
            } else {
                holder.LL_PortDetails.setVisibility(View.GONE);
            }
        } else {
            model.setIsvisible(false);
            Glide.with(context).load(R.drawable.ic_add_circle).into(holder.IV_Port_Action);
            holder.LL_PortDetails.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches each row's views once per inflation, so binding avoids repeated findViewById lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        private TextView TV_DeviceIP, TV_DeviceName, TV_Time;
        private ImageView IV_Port_Action;
        private RecyclerView RV_Details_ports;
        private LinearLayout LL_PortDetails;

        private Holder(@NonNull View itemView) {
            super(itemView);
            TV_DeviceIP = itemView.findViewById(R.id.TV_DeviceIP);
            TV_Time = itemView.findViewById(R.id.TV_Time);
            LL_PortDetails = itemView.findViewById(R.id.LL_PortDetails);
            TV_DeviceName = itemView.findViewById(R.id.TV_DeviceName);
            IV_Port_Action = itemView.findViewById(R.id.IV_Port_Action);
            RV_Details_ports = itemView.findViewById(R.id.RV_Details_ports);
        }
    }
}
