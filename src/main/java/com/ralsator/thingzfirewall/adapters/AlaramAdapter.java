/*
 * Shows alarm records as RecyclerView rows with name, time, message and id, and tracks a multi-row
 * selection for the caller. Taps and long presses on each row's CL_main layout go to an optional
 * OnItemClick listener, and the adapter itself starts no actions. Selection is held as a
 * position-keyed SparseBooleanArray plus a parallel list of alert-id strings. toggleSelection,
 * selectAll and clearSelection change both together and request a rebind, after which toggleIcon
 * recolours each row from the array.
 */
package com.ralsator.thingzfirewall.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.AlertModel;

import java.util.ArrayList;
import java.util.List;

public class AlaramAdapter extends RecyclerView.Adapter<AlaramAdapter.Holder>{

    private Context context;

    private List<AlertModel> list;

    /**
     * Maps an adapter position to true for each selected row, and positions not present count as
     * unselected.
     */
    private SparseBooleanArray selectedItems;


    /**
     * Alert ids of selected rows as strings, kept in step with selectedItems. The caller reads
     * them through getSelectedIds.
     */
    private List<String>  selectedIdArray;

    /**
     * Optional listener. While it is null, taps do nothing and long presses return false.
     */
    private OnItemClick itemClick;

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public AlaramAdapter(Context context, List<AlertModel> list) {
        this.context = context;
        this.list = list;
        selectedItems = new SparseBooleanArray();
        selectedIdArray= new ArrayList<>();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm,parent,false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {

        AlertModel model = list.get(position);

        holder.TV_AlertName.setText(model.getName());
        holder.TV_AlertTime.setText(model.getTime());
        holder.TV_Message.setText(model.getMessage());
        holder.TV_Id.setText(""+model.getAlertId());

        holder.CL_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (itemClick == null)
                    return;

                // Looks the item up again at click time, at the position captured when the row was
                // bound.
                itemClick.onItemClick(view,list.get(position),position);
            }
        });
        holder.CL_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemClick == null)
                    return false;

                itemClick.onLongPress(view,list.get(position),position);
                // Returning true consumes the long press.
                return true;
            }
        });

        // Repaints the background on every bind because recycled holders would otherwise keep the
        // previous row's selection colour.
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
     * Returns the live list, so later selection changes show up in it.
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
     * Clearing first keeps ids unique. Three alarms give positions 0, 1 and 2 and three ids in
     * list order.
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
     * For example, alert id 9 at position 2: the first call adds "9" and marks 2, and a second
     * call removes both. Only that row is rebound.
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
     * Keys come back in ascending order, so the result follows list order rather than the order of
     * selection.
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

    static class Holder extends RecyclerView.ViewHolder{

        private ConstraintLayout CL_main;

        private TextView TV_AlertName,TV_AlertTime,TV_Message,TV_Id;


        
        private Holder(View itemView) {
            super(itemView);

            CL_main = itemView.findViewById(R.id.CL_main);

            TV_Id=itemView.findViewById(R.id.TV_Id);
            TV_AlertName = itemView.findViewById(R.id.TV_AlertName);
            TV_AlertTime = itemView.findViewById(R.id.TV_AlertTime);
            TV_Message = itemView.findViewById(R.id.TV_Message);


        }
    }


    public interface OnItemClick{
        void onItemClick(View view,AlertModel selectedItem, int position);
        void onLongPress(View view,AlertModel selectedItem, int position);
    }
}
