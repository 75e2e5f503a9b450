/*
 * Binds a caller-owned list of InternalPortsDetailsModel to item_open_port rows, showing each
 * port's name and message. The constructor stores the caller's list reference, so later edits to
 * that list need a notify call on this adapter. Holder caches both TextViews when a row is
 * created.
 */
package com.ralsator.thingzfirewall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.InternalPortsDetailsModel;

import java.util.List;

/**
 * Lists open ports, one row per port with its number and the appliance's message about it.
 */
public class OpenPortAdapter extends RecyclerView.Adapter<OpenPortAdapter.Holder> {
    private Context context;
    private List<InternalPortsDetailsModel> list;

    public OpenPortAdapter(Context context, List<InternalPortsDetailsModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context; attachToRoot is false because RecyclerView adds the
        // row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_open_port, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Both values are Strings, so setText shows them as they are.
        InternalPortsDetailsModel model = list.get(position);
        holder.TV_PortName.setText(model.getPortName());
        holder.TV_PortMessage.setText(model.getPortMessage());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter; its fields are read only in
     * onBindViewHolder.
     */
    static class Holder extends RecyclerView.ViewHolder {
        private TextView TV_PortName;
        private TextView TV_PortMessage;

        public Holder(@NonNull View itemView) {
            super(itemView);
            TV_PortName = itemView.findViewById(R.id.TV_PortName);
            TV_PortMessage = itemView.findViewById(R.id.TV_PortMessage);
        }
    }
}
