/*
 * Shows alert records as RecyclerView rows with name, time, message, id, source IP and destination
 * IP, and tracks which rows the user has selected. Taps and long presses on each row's CL_main
 * layout are forwarded to an optional OnItemClick listener, and the adapter starts no dialogs or
 * requests itself. Selection is held both as a position-keyed SparseBooleanArray and as a list of
 * alert-id strings. toggleSelection, selectAll and clearSelection change the two together and ask
 * the RecyclerView to rebind, and toggleIcon paints each row's background from the array during
 * binding.
 */
package com.ralsator.thingzfirewall.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.AlertModel;

import java.util.ArrayList;
import java.util.List;

public class AIThreatAdapter extends RecyclerView.Adapter<AIThreatAdapter.Holder>{

    private Context context;

    private List<AlertModel> list;

    /**
     * Maps an adapter position to true for each selected row, and missing keys count as
     * unselected.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Alert ids of the selected rows as strings, kept in step with selectedItems.
     */
    private List<String>  selectedIdArray;
    /**
     * Optional listener. While it is null, clicks are ignored and long presses are not consumed.
     */
    private OnItemClick itemClick;

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public AIThreatAdapter(Context context, List<AlertModel> list) {
        this.context = context;
        this.list = list;
        selectedItems = new SparseBooleanArray();
        selectedIdArray= new ArrayList<>();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_threat,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        // Final because the listeners below capture it.
        final AlertModel model = list.get(position);

        holder.TV_AlertName.setText(model.getName());
        holder.TV_AlertTime.setText(model.getTime());
        holder.TV_Message.setText(model.getMessage());
        holder.TV_Id.setText(""+model.getAlertId());
        holder.TV_dest.setText(model.getDestIp());
        holder.TV_src.setText(model.getSrcIp());
        holder.CL_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (itemClick == null)
                    return;

                // Reads the item at click time using the position fixed when the row was bound.
                itemClick.onItemClick(view,list.get(position),position);
            }
        });
        holder.CL_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemClick == null)
                    return false;

                itemClick.onLongPress(view,list.get(position),position);
                // Returning true consumes the long press, so it does not also fire a click.
                return true;
            }
        });


        // Runs on every bind because holders are recycled and would otherwise keep another row's
        // selection colour.
        toggleIcon(holder,position);

    }

    private void toggleIcon(Holder holder, int position) {
        if(selectedItems.get(position,false)){
            holder.CL_main.setBackgroundColor(context.getResources().getColor(R.color.RV_selected_color));
        }else{
            holder.CL_main.setBackgroundColor(context.getResources().getColor(R.color.colorBackground));
        }
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<String> getSelectedIds(){
        return selectedIdArray;
    }
    public void clearSelection() {
        selectedItems.clear();
        selectedIdArray.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears first so no id appears twice. For two alerts, positions 0 and 1 are marked and both
     * ids are added in list order.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedIdArray.clear();
        for (int i = 0; i < list.size(); i++) {
            selectedItems.put(i, true);
            selectedIdArray.add(list.get(i).getAlertId()+"");
        }

        notifyDataSetChanged();
    }

    public int selectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Flips one row, e.g. alert id 12 at position 3: the first call adds "12" and marks 3, and the
     * next call removes both. Only that row is rebound.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            selectedIdArray.remove(list.get(pos).getAlertId()+"");
        } else {
            selectedIdArray.add(list.get(pos).getAlertId()+"");
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Keys come back in ascending order, so the models follow list order, not the order in which
     * they were selected.
     */
    public List<AlertModel> getSelectedItems() {
        List<AlertModel> deleteItemList = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            deleteItemList.add(list.get(selectedItems.keyAt(i)));
        }
        return deleteItemList;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static  class Holder extends RecyclerView.ViewHolder{


        private ConstraintLayout CL_main;
        private TextView TV_AlertName,TV_AlertTime,TV_Message,TV_Id,TV_src,TV_dest;



        private Holder(@NonNull View itemView) {
            super(itemView);

            CL_main = itemView.findViewById(R.id.CL_main);
            TV_Id=itemView.findViewById(R.id.TV_Id);
            TV_AlertName = itemView.findViewById(R.id.TV_AlertName);
            TV_AlertTime = itemView.findViewById(R.id.TV_AlertTime);
            TV_Message = itemView.findViewById(R.id.TV_Message);

            // The source and destination views use the same ids as the attack-detection row
            // layout.
            TV_src=itemView.findViewById(R.id.TV_src_ip);
            TV_dest=itemView.findViewById(R.id.TV_dest_ip);



        }
    }

    public interface OnItemClick{
        void onItemClick(View view,AlertModel selectedItem, int position);
        void onLongPress(View view,AlertModel selectedItem, int position);
    }
}
