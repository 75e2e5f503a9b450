/*
 * Shows a fixed row of three dashboard tiles, each with a caption and an arc gauge, and opens a
 * matching screen when a tile is tapped. The names array sets both the item count and the order.
 * The classes array and the supplied integer list are read by the same position, so all three must
 * stay in step. onCreateViewHolder inflates item_network_count, and onBindViewHolder sets the
 * caption, the gauge value and the click target.
 */
package com.ralsator.thingzfirewall.adapters.dashboard;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.AIThreatActivity;
import com.ralsator.thingzfirewall.activity.AlarmsActivity;
import com.ralsator.thingzfirewall.activity.NetworkDevicesActivity;

import java.util.List;

public class NetworkCountAdapter extends RecyclerView.Adapter<NetworkCountAdapter.Holder> {

    private List<Integer> list;
    /**
     * The length of names is the item count, because getItemCount returns it. Each entry is also
     * sent as the "callFrom" extra, and index i must match classes[i] and list.get(i).
     */
    private String[] names = {"Notifications", "Devices", "Threat"};
    private Class[] classes = {AlarmsActivity.class, NetworkDevicesActivity.class, AIThreatActivity.class};

    private Context context;

    public NetworkCountAdapter(Context context, List<Integer> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public NetworkCountAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NetworkCountAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_network_count, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.TV_Behaviour.setText(names[position]);
        // The gauge's bottom text is blanked, so only the progress value shows.
        holder.arc_progress.setBottomText("");
        // An empty list draws every gauge at 0. A non-empty list must hold at least three values,
        // because position indexes it directly.
        if(list.size() == 0) {
            holder.arc_progress.setProgress(0);
        }
        else {
            holder.arc_progress.setProgress(list.get(position));
        }

        // The lambda captures the position at bind time. The Intent is built from the adapter's
        // context but started from the tapped view's context.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, classes[position]);
            intent.putExtra("callFrom", names[position]);
            intent.putExtra("notification","false");
            view.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    static class Holder extends RecyclerView.ViewHolder {

        private TextView TV_Behaviour;
        private ArcProgress arc_progress;

        public Holder(View itemView) {
            super(itemView);
            arc_progress = itemView.findViewById(R.id.arc_progress);
            TV_Behaviour = itemView.findViewById(R.id.TV_Behaviour);
        }
    }
}
