/*
 * Binds AI-detected attack records to RecyclerView rows, showing an icon and title chosen by
 * attack type and a status marker coloured by status. It also lets the user switch a record
 * between allowed and blocked through a confirmation dialog. A tap on the row's item view opens
 * that dialog, while taps and long presses on the inner CL_main layout go to an optional
 * OnItemClick listener. Selection is kept in two parallel structures, a position-keyed
 * SparseBooleanArray and a list of id strings, which the selection methods update together and
 * which each bind reads to paint the row background. changeType sends the status change over HTTP
 * or HTTPS, first writing the request kind and row position into static fields of
 * AiDetectActivity.
 */
package com.ralsator.thingzfirewall.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralsator.thingzfirewall.AiDetectActivity;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.AIAttackDetectionModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AIAttackDetectionAdapter extends RecyclerView.Adapter<AIAttackDetectionAdapter.Holder>{

    /**
     * Backing list, held by reference; the adapter reads it by position but never adds or removes
     * items.
     */
    private ArrayList<AIAttackDetectionModel> list;


    /**
     * Maps an adapter position to true for each selected row, and positions absent from it count
     * as unselected. Keys are positions, not ids, so they describe the list as it stood when the
     * rows were selected.
     */
    private SparseBooleanArray selectedItems;

    private Context context;

    /**
     * Ids of the selected rows as decimal strings, kept in step with selectedItems.
     * toggleSelection adds an id only when its row was unselected, and selectAll clears the list
     * first, so these methods never store an id twice.
     */
    private List<String>  selectedIdArray;

    /**
     * Optional listener. While it is null, clicks on CL_main do nothing and long presses return
     * false, so they are not consumed.
     */
    private OnItemClick itemClick;

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public AIAttackDetectionAdapter(Context context, ArrayList<AIAttackDetectionModel> list) {
        this.context = context;
        this.list = list;
        selectedItems = new SparseBooleanArray();
        selectedIdArray = new ArrayList<>();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_for_ai_detection,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Final because the click listeners and dialog callbacks below capture it.
        final AIAttackDetectionModel model = list.get(position);

        // The record id is stored as the tag of the clickable layout, so the view itself carries
        // which record it shows.
        holder.CL_main.setTag(model.getId());
        holder.TV_dest_ip.setText(model.getDestination());
        holder.TV_src_ip.setText(model.getSource());
        holder.TV_dateTime.setText(model.getDateTime());
        // Wraps the percentage in brackets, e.g. 87 becomes "(87%)".
        holder.TV_attack_percentage.setText("("+String.valueOf(model.getPercentage())+"%"+")");

        // Only types 1, 2 and 3 set an icon and title. Any other type sets neither, so a recycled
        // row keeps whatever it showed before.
        switch(model.getType()){
            case 1:
                Glide.with(context)
                        .load(R.drawable.ic_ddos)
                        .into(holder.IV_attack);
                holder.TV_attack_title.setText(context.getResources().getString(R.string.attack_1));
                break;
            case 2:
                Glide.with(context)
                        .load(R.drawable.ic_bot)
                        .into(holder.IV_attack);
                holder.TV_attack_title.setText(context.getResources().getString(R.string.attack_2));
                break;

            case 3:
                Glide.with(context)
                        .load(R.drawable.ic_scanning)
                        .into(holder.IV_attack);
                holder.TV_attack_title.setText(context.getResources().getString(R.string.attack_3));
                break;
        }


        // Status 0 is drawn green, 1 red and 2 orange. The dialog below uses the same codes: 0
        // offers Block, 1 offers Allow, and 2 offers both.
        switch (model.getStatus()){
            case 0:
                holder.IV_status.setColorFilter(Color.argb(255, 0, 255, 0));
                break;
            case 1:
                holder.IV_status.setColorFilter(Color.argb(255, 255, 0, 0));
                break;
            case 2:
                holder.IV_status.setColorFilter(Color.argb(255, 255, 140, 0));
                break;
        }

        // The dialog callbacks use the position captured at bind time, which is what changeType
        // reports as the affected row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle("Alert");
                builder.setIcon(R.drawable.ic_warning);
                // For a status other than 0, 1 or 2, no message or button is set, so the dialog
                // shows only its title and icon.
                switch (model.getStatus()){
                    case 0:
                        builder.setMessage("Are you sure you want to block communication between "+model.getSource()+" & "+model.getDestination());
                        builder.setPositiveButton("Block", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // "1" asks the server to block the pair, and the dialog is closed
                                // straight after the request starts.
                                changeType(model.getId(),"1", position);
                                dialog.cancel();
                            }
                        });
                        break;
                    case 1:
                        builder.setMessage("Are you sure you want to Allow communication between "+model.getSource()+" & "+model.getDestination());
                        builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // "0" asks the server to allow the pair.
                                changeType(model.getId(),"0", position);
                                dialog.cancel();
                            }
                        });
                        break;
                    case 2:
                        builder.setMessage("Change status of communication between "+model.getSource()+" & "+model.getDestination());

                        builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                changeType(model.getId(),"0",position);
                                dialog.cancel();
                            }
                        });


                        // Block is placed on the negative button so that both choices fit in one
                        // dialog for status 2.
                        builder.setNegativeButton("Block", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                changeType(model.getId(),"1", position);
                                dialog.cancel();
                            }
                        });
                        break;
                }

                builder.show();
            }
        });

        // Concatenating with an empty string turns the int id into text for setText.
        holder.TV_Id.setText(""+model.getId());

        // The item is read from the list at click time, using the position captured when the row
        // was bound.
        holder.CL_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClick == null)
                    return;

                itemClick.onItemClick(view,list.get(position),position);
            }
        });
        // Returning true consumes the long press, so it does not also count as a click.
        holder.CL_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemClick == null)
                    return false;

                itemClick.onLongPress(view,list.get(position),position);
                return true;
            }
        });


        // Runs on every bind so that a recycled holder never keeps the previous row's selection
        // colour.
        toggleIcon(holder,position);

    }

    /**
     * Paints the selection colour when the position is in selectedItems, and the normal background
     * otherwise.
     */
    private void toggleIcon(Holder holder, int position) {
        if(selectedItems.get(position,false)){
            holder.CL_main.setBackgroundColor(context.getResources().getColor(R.color.RV_selected_color));
        }else{
            holder.CL_main.setBackgroundColor(context.getResources().getColor(R.color.colorBackground));
        }
    }

    /**
     * Builds the same allow/block dialog as a row tap, but for any model and position the caller
     * passes, so it can be triggered from outside the adapter.
     */
    public void onThreatClick(final AIAttackDetectionModel model, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Alert");
        builder.setIcon(R.drawable.ic_warning);
        switch (model.getStatus()){
            case 0:
                builder.setMessage("Are you sure you want to block communication between "+model.getSource()+" & "+model.getDestination());
                builder.setPositiveButton("Block", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        changeType(model.getId(),"1", position);
                        dialog.cancel();
                    }
                });
                break;
            case 1:
                builder.setMessage("Are you sure you want to Allow communication between "+model.getSource()+" & "+model.getDestination());
                builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        changeType(model.getId(),"0", position);
                        dialog.cancel();
                    }
                });
                break;
            case 2:
                builder.setMessage("Change status of communication between "+model.getSource()+" & "+model.getDestination());

                builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        changeType(model.getId(),"0", position);
                        dialog.cancel();
                    }
                });


                builder.setNegativeButton("Block", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        changeType(model.getId(),"1",position);
                        dialog.cancel();
                    }
                });
                break;
        }

        builder.show();
    }
    /**
     * Returns the live list, not a copy, so later selection changes show up in the returned list.
     */
    public List<String> getSelectedIds(){
        return selectedIdArray;
    }
    /**
     * Empties both selection structures, and notifyDataSetChanged rebinds every row so toggleIcon
     * resets each background.
     */
    public void clearSelection() {
        selectedItems.clear();
        selectedIdArray.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears first so no id is stored twice. For a three-item list, positions 0, 1 and 2 are
     * marked and their three ids are added in list order.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedIdArray.clear();
        for (int i = 0; i < list.size(); i++) {
            selectedItems.put(i, true);
            selectedIdArray.add(list.get(i).getId()+"");
        }
        notifyDataSetChanged();
    }

    /**
     * Counts selected positions, which matches the size of selectedIdArray as long as only these
     * methods change the selection.
     */
    public int selectedItemCount() {
        return selectedItems.size();
    }

    /**
     * For example, with id 42 at position 5, the first call adds "42" and marks 5, and a second
     * call removes both. remove(Object) matches by string equality. notifyItemChanged rebinds just
     * that row.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            selectedIdArray.remove(list.get(pos).getId()+"");
        } else {
            selectedIdArray.add(list.get(pos).getId()+"");
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so the models come back in list order,
     * not in the order they were selected.
     */
    public List<AIAttackDetectionModel> getSelectedItems() {
        List<AIAttackDetectionModel> deleteItemList = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            deleteItemList.add(list.get(selectedItems.keyAt(i)));
        }
        return deleteItemList;
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per holder so binding only sets values.
     */
    static class Holder extends RecyclerView.ViewHolder{

        private ImageView IV_attack,IV_status;
        private TextView TV_attack_title,TV_attack_percentage,TV_dest_ip,TV_src_ip,TV_dateTime,TV_Id;

        private ConstraintLayout CL_main;
        Holder(@NonNull View itemView) {
            super(itemView);

           IV_attack =  itemView.findViewById(R.id.IV_attack);
           IV_status = itemView.findViewById(R.id.IV_status);
           TV_attack_title = itemView.findViewById(R.id.TV_attack_title);
           TV_attack_percentage = itemView.findViewById(R.id.TV_attack_percentage);
           TV_dest_ip = itemView.findViewById(R.id.TV_dest_ip);
           TV_src_ip = itemView.findViewById(R.id.TV_src_ip);
           TV_dateTime = itemView.findViewById(R.id.TV_attack_dateTime);
           // This view shows the record id.
           TV_Id = itemView.findViewById(R.id.textView10);
           CL_main = itemView.findViewById(R.id.CL_main);

        }
    }

    //When type is 1 then Block
    //If type is 0 then Allow
    private void changeType(int id,String type, int position){
        // Does nothing unless Utility reports a Wi-Fi connection. In that case no progress
        // indicator appears and no request is made.
        if(Utility.isWifiConnected(context)) {
            // The progress indicator is shown before the network mode is checked. It is therefore
            // shown even when the mode matches neither HTTP nor HTTPS and no request is sent.
            Utility.showProgress(context);
            if (NetworkModeSingleton.getInstance().getNetworkMode(context, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                try {
                    // In HTTP mode the id and status travel as a JSON object, e.g.
                    // {"id":7,"status":"1"}.
                    AiDetectActivity.CURRENT_RESPONSE = "CHANGE_STATUS";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id",id);
                    jsonObject.put("status",type);
                    // Both static fields are written before the task starts, so they are already
                    // set when the request is issued.
                    AiDetectActivity.adapterPosition = position;
                    new JsonTaskFirewall(context,jsonObject).execute(Constants.URL_UPDATE_AI_DETECTION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (NetworkModeSingleton.getInstance().getNetworkMode(context, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                try {
                    AiDetectActivity.CURRENT_RESPONSE = "CHANGE_STATUS";
                    AiDetectActivity.adapterPosition = position;
                    // In HTTPS mode the same values go as a query string instead, e.g.
                    // "?id=7&status=1".
                    new JsonTaskFirewall(context, "?id=" + id + "&status=" + type).execute(Constants.URL_UPDATE_AI_DETECTION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Callback for taps and long presses on a row's CL_main layout, receiving the view, the record
     * and its adapter position.
     */
    public interface OnItemClick{
        void onItemClick(View view, AIAttackDetectionModel selectedItem, int position);
        void onLongPress(View view,AIAttackDetectionModel selectedItem, int position);
    }

}
