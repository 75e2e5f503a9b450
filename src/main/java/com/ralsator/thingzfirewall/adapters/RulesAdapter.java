/*
 * Lists rule models in a RecyclerView, showing name, destination, optional message, a type icon
 * and the rule id. Taps and long presses go to an optional OnItemClick listener. Multi-selection
 * keeps a SparseBooleanArray of positions and a parallel list of rule-id strings, which
 * toggleSelection, selectAll and clearSelection update together. onBindViewHolder then paints each
 * row from that selection through toggleIcon. dialogDeleteRule shows a bottom sheet that sends a
 * delete request through JsonTaskFirewall and records the position and request tag in static
 * fields of SecurityPoliciesActivity.
 */
package com.ralsator.thingzfirewall.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.SecurityPoliciesActivity;
import com.ralsator.thingzfirewall.model.RuleModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class RulesAdapter extends RecyclerView.Adapter<RulesAdapter.Holder> {
    private List<RuleModel> list;
    private Context context;

    /**
     * Optional. Clicks are ignored while it is null, and a long press then returns false so the
     * event is not consumed.
     */
    private OnItemClick itemClick;

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Keys are adapter positions mapped to true; its size is the selection count.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Rule ids as strings, kept in step with selectedItems by every selection method.
     */
    private List<String> selectedIdArray;

    public RulesAdapter(Context context, List<RuleModel> list) {
        this.context = context;
        this.list = list;

        selectedItems = new SparseBooleanArray();
        selectedIdArray = new ArrayList<>();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rules, parent, false);
        return new Holder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {

        RuleModel model = list.get(position);

        holder.TV_Name.setText(model.getDevice_name());
        holder.TV_address.setText(model.getDestination());

        // VISIBLE must be set again explicitly because recycled holders may still carry GONE from
        // a previous row.
        if (model.getRule_message().isEmpty()) {
            holder.TV_message.setVisibility(View.GONE);
        } else {
            holder.TV_message.setVisibility(View.VISIBLE);
            holder.TV_message.setText(model.getRule_message());
        }

        // Type "2" gets the internet icon, "1" the IP icon, and any other value the open-ports
        // icon.
        if (model.getType().equals("2")) {
            Glide.with(context)
                    .load(R.drawable.ic_internet)
                    .into(holder.IV_Device);
        } else if (model.getType().equals("1")) {
            Glide.with(context)
                    .load(R.drawable.ic_ip)
                    .into(holder.IV_Device);
        } else {
            Glide.with(context)
                    .load(R.drawable.ic_open_ports)
                    .into(holder.IV_Device);
        }

        holder.TV_Id.setText(model.getRuleId() + "");

        // The position is captured at bind time, but the model is read from the list when the
        // click happens.
        holder.CL_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick == null) return;
                itemClick.onItemClick(v, list.get(position), position);
            }
        });

        holder.CL_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClick == null) return false;
                itemClick.onLongPress(v, list.get(position), position);
                return true;
            }
        });

        // Runs on every bind because a recycled holder keeps the background colour of its previous
        // row.
        toggleIcon(holder, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void dialogDeleteRule(final int position, final RuleModel model) {
        // Without Wi-Fi, only an alert is shown and no dialog is created.
        if (Utility.isWifiConnected(context)) {
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_action_delete);

            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            // Copies the window's current attributes, then makes the dialog full-width,
            // bottom-aligned and animated.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.windowAnimations = R.style.DialogAnimation;

            dialog.getWindow().setAttributes(layoutParams);

            final RelativeLayout RL_delete_dialog;

            RL_delete_dialog = dialog.findViewById(R.id.RL_delete);

            RL_delete_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Wi-Fi is checked again on tap, since it may drop while the dialog is
                        // open; in that case the dialog stays open and nothing is sent.
                        if (Utility.isWifiConnected(context)) {
                            Utility.showProgress(context);

                            // Set before the request starts so that the response handler knows
                            // which row and which request the result belongs to.
                            SecurityPoliciesActivity.adapterPosition = position;
                            SecurityPoliciesActivity.CURRENT_RESPONSE = "URL_DELETE_RULE";

                            // HTTP mode sends {"rule_id": id} as JSON and HTTPS mode sends it as a
                            // query string. Any other mode sends nothing, though the dialog still
                            // closes.
                            if (NetworkModeSingleton.getInstance().getNetworkMode(context, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                                new JsonTaskFirewall(context, new JSONObject().put("rule_id", model.getRuleId())).execute(Constants.URL_DELETE_RULE);
                            } else if (NetworkModeSingleton.getInstance().getNetworkMode(context, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                                new JsonTaskFirewall(context, "?rule_id=" + model.getRuleId()).execute(Constants.URL_DELETE_RULE);
                            }

                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();

        } else {
            Utility.alertMessage(context, context.getResources().getString(R.string.connection_failed), context.getResources().getString(R.string.no_internet_connection));
        }
    }

    private void toggleIcon(Holder holder, int pos) {

        if (selectedItems.get(pos, false)) {
            holder.CL_main.setBackgroundColor(context.getResources().getColor(R.color.RV_selected_color));
        } else {
            holder.CL_main.setBackgroundColor(context.getResources().getColor(R.color.colorBackground));
        }
    }

    public List<String> getSelectedIds() {
        // Returns the field itself, so the caller sees later selection changes.
        return selectedIdArray;
    }

    public void clearSelection() {
        selectedItems.clear();
        selectedIdArray.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        selectedItems.clear();
        // Both structures are cleared first, so selecting all twice never duplicates ids.
        selectedIdArray.clear();

        for (int i = 0; i < list.size(); i++) {
            selectedItems.put(i, true);
            selectedIdArray.add(list.get(i).getRuleId() + "");
        }

        notifyDataSetChanged();
    }

    public int selectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Flips one position and its id together. Example: position 3 with id 17 adds (3,true) and
     * "17", and a second call removes both. remove(Object) drops the first equal id string, and
     * only that row is rebound.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            selectedIdArray.remove(list.get(pos).getRuleId() + "");
        } else {
            selectedIdArray.add(list.get(pos).getRuleId() + "");
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public List<RuleModel> getSelectedItems() {
        List<RuleModel> items = new ArrayList<>(selectedItems.size());
        // SparseBooleanArray keys come back in ascending order, so the models are returned in list
        // order.
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(list.get(selectedItems.keyAt(i)));
        }
        return items;
    }

    public interface OnItemClick {
        void onItemClick(View v, RuleModel model, int pos);

        void onLongPress(View v, RuleModel model, int pos);
    }

    static class Holder extends RecyclerView.ViewHolder {
        private ConstraintLayout CL_main;
        private TextView TV_Id, TV_message, TV_Name, TV_address;
        private ImageView IV_Device;

        Holder(@NonNull View itemView) {
            super(itemView);

            CL_main = itemView.findViewById(R.id.CL_main);
            TV_Id = itemView.findViewById(R.id.TV_Id);
            // The device icon view is bound to the IV_attack id in the item layout.
            IV_Device = itemView.findViewById(R.id.IV_attack);
            TV_Name = itemView.findViewById(R.id.TV_Name);
            TV_address = itemView.findViewById(R.id.TV_address);
            TV_message = itemView.findViewById(R.id.TV_message);

        }
    }
}
