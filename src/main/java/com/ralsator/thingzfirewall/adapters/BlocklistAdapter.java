/*
 * Binds a caller-owned list of BlocklistModel to item_blocklist rows, filling four text views per
 * row from the message, source IP, destination IP and time. The constructor stores the caller's
 * list reference, so the caller edits that list and then notifies this adapter. Holder looks each
 * TextView up once, so binding only sets text.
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
import com.ralsator.thingzfirewall.model.BlocklistModel;

import java.util.List;

/**
 * Lists the block list, one row per attack with its name, source, destination and time.
 */
public class BlocklistAdapter extends RecyclerView.Adapter<BlocklistAdapter.Holder> {
    private Context context;
    private List<BlocklistModel> list;

    public BlocklistAdapter(Context context, List<BlocklistModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params take effect.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_blocklist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // position is always below getItemCount, which is list.size().
        BlocklistModel model = list.get(position);
        holder.TV_mesg.setText(model.getMesg());
        holder.TV_src_ip.setText(model.getSrcIp());
        holder.TV_dest_ip.setText(model.getDestIp());
        holder.TV_time.setText(model.getTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter; the four views are found once when
     * the row is created.
     */
    static class Holder extends RecyclerView.ViewHolder {
        private TextView TV_mesg;
        private TextView TV_src_ip;
        private TextView TV_dest_ip;
        private TextView TV_time;

        public Holder(@NonNull View itemView) {
            super(itemView);
            TV_mesg = itemView.findViewById(R.id.TV_mesg);
            TV_src_ip = itemView.findViewById(R.id.TV_src_ip);
            TV_dest_ip = itemView.findViewById(R.id.TV_dest_ip);
            TV_time = itemView.findViewById(R.id.TV_time);
        }
    }
}
