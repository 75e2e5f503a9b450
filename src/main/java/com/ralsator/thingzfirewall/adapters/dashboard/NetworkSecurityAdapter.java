/*
 * Builds the security menu from NetworkSecurityModel rows using the same row layout as the
 * monitoring menu. Here the status image is tied to positions 1 (AI detection), 4 (VPN) and 5
 * (antivirus), and it shows only when the matching preference in
 * DashboardActivity.sharedPreferences is "1". On tap, positions 0 to 2 and 5 get "callFrom" and
 * "notification" extras. Every other position is sent the VPN settings extras.
 */
package com.ralsator.thingzfirewall.adapters.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.DashboardActivity;
import com.ralsator.thingzfirewall.model.NetworkSecurityModel;
import com.ralsator.thingzfirewall.util.Constants;

import java.util.List;
import java.util.Objects;

public class NetworkSecurityAdapter extends RecyclerView.Adapter<NetworkSecurityAdapter.Holder> {

    private List<NetworkSecurityModel> list;

    private Context context;

    public NetworkSecurityAdapter(Context context, List<NetworkSecurityModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public NetworkSecurityAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NetworkSecurityAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_graph_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, @SuppressLint("RecyclerView") int position) {
        // final so the click lambda captures this row's model.
        final NetworkSecurityModel model = list.get(position);

        holder.TV_MenuName.setText(model.getMenuName());
        holder.TV_MenuName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, model.getMenuIcon(), 0, 0);

        // Each branch first makes the image visible and then hides it unless the flag is "1".
        // Every position therefore ends with an explicit visibility, which recycled holders need.
        if(position == 1) {
            holder.IV_status.setVisibility(View.VISIBLE);
            // This key is a literal string, while the VPN and antivirus keys are read from string
            // resources.
            if (!Objects.equals(DashboardActivity.sharedPreferences.getString("is_ai_detection", ""),
                    "1")) {
                holder.IV_status.setVisibility(View.GONE);
            }
        }
        else if(position == 4) {
            holder.IV_status.setVisibility(View.VISIBLE);

            if (!Objects.equals(DashboardActivity.sharedPreferences.getString(context.getResources().getString(R.string.is_vpn), ""),
                    "1")) {
                holder.IV_status.setVisibility(View.GONE);
            }
        }
        else if(position == 5) {
            holder.IV_status.setVisibility(View.VISIBLE);

            if (!Objects.equals(DashboardActivity.sharedPreferences.getString(context.getResources().getString(R.string.is_antivirus), ""),
                    "1")) {
                holder.IV_status.setVisibility(View.GONE);
            }
        }
        else {
            holder.IV_status.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(view -> {
            try {
                Intent intent = new Intent(view.getContext(), model.getClassName());
                // For example, position 5 takes this branch even though it has a status flag.
                // Position 3 falls to the else branch and is sent the VPN extras, the same as
                // position 4.
                if ((position >= 0 && position <= 2) || position == 5) {
                    Log.e(Constants.TAG, String.valueOf(position));
                    intent.putExtra("callFrom", model.getMenuName());
                    intent.putExtra("notification", "false");
                }
                else  {
                    // The title, label, VPN URL constant and preference key let the opened screen
                    // read and change the VPN flag that the status image checks.
                    String title = context.getResources().getString(R.string.vpn);
                    String label = context.getResources().getString(R.string.vpn_label);
                    String apiCall = Constants.URL_VPN;
                    String isStatus = context.getResources().getString(R.string.is_vpn);
                    intent.putExtra("title", title);
                    intent.putExtra("label", label);
                    intent.putExtra("apiCall", apiCall);
                    intent.putExtra("isStatus", isStatus);
                    intent.putExtra("position",position);

                }
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                // A failure while building or starting the Intent is only printed, so the tap does
                // nothing further.
                e.printStackTrace();
            }

        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from the list size, so rows past 5 are shown and fall into the VPN
        // tap branch.
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {

        private TextView TV_MenuName;
        private ImageView IV_status;

        public Holder(View itemView) {
            super(itemView);
            TV_MenuName = itemView.findViewById(R.id.tv_menu_name);
            IV_status = itemView.findViewById(R.id.IV_status);
        }
    }
}
