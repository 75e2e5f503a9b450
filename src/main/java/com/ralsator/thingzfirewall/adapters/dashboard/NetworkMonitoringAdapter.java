/*
 * Renders a menu of NetworkSecurityModel rows, each showing a name, a top icon and a status image,
 * and opens each row's target screen on tap. Rows 1 to 3 are tied by position to three feature
 * switches. Their status image appears only when the preference key named by a string resource
 * holds "1" in DashboardActivity.sharedPreferences. Tapping one of these rows passes that key, a
 * title, a label and a URL constant, so the target screen can work with that feature. Rows 0 and 4
 * pass only "callFrom" and "notification", so the meaning of each row depends on the list order
 * matching these positions.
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

public class NetworkMonitoringAdapter extends RecyclerView.Adapter<NetworkMonitoringAdapter.Holder> {

    private List<NetworkSecurityModel> list;

    private Context context;

    public NetworkMonitoringAdapter(Context context, List<NetworkSecurityModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public NetworkMonitoringAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NetworkMonitoringAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_graph_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, @SuppressLint("RecyclerView") int position) {
        // Declared final so the click lambda can capture the model bound to this row.
        final NetworkSecurityModel model = list.get(position);

        holder.TV_MenuName.setText(model.getMenuName());
        // The icon goes in the top slot of the relative compound drawables. A zero for start, end
        // and bottom means no drawable there.
        holder.TV_MenuName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, model.getMenuIcon(), 0, 0);

        // Visibility is set on every path because holders are recycled. Otherwise a reused row
        // could keep the status image of the row it last showed.
        if(position > 0 && position <= 3) {
            holder.IV_status.setVisibility(View.VISIBLE);
            switch (position) {
                case 1:
                    // The preference key name comes from a string resource. A missing key returns
                    // "", which is treated as off, just like any value other than "1".
                    if (!Objects.equals(DashboardActivity.sharedPreferences.getString(context.getResources().getString(R.string.is_adblock), ""),
                            "1")) {
                        holder.IV_status.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (!Objects.equals(DashboardActivity.sharedPreferences.getString(context.getResources().getString(R.string.is_adult), ""),
                            "1")) {
                        holder.IV_status.setVisibility(View.GONE);
                    }
                    break;
                case  3:
                    if (!Objects.equals(DashboardActivity.sharedPreferences.getString(context.getResources().getString(R.string.is_safesearch), ""),
                            "1")) {
                        holder.IV_status.setVisibility(View.GONE);
                    }
                    break;
            }
        }
        else {
            holder.IV_status.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(view -> {
            try {
                // The target activity comes from the model, so each row opens whatever class its
                // model names.
                Intent intent = new Intent(view.getContext(), model.getClassName());
                // Positions above 4 match neither branch and start their activity with no extras.
                if (position == 0 || position == 4) {
                    Log.e(Constants.TAG, String.valueOf(position));
                    intent.putExtra("callFrom", model.getMenuName());
                    intent.putExtra("notification", "false");
                }
                else  if (position > 0 && position <= 3) {
                    // title starts as "" because the default branch does not assign it. The
                    // default case sets the other three only so they are definitely assigned,
                    // since the enclosing condition already limits position to 1 to 3.
                    String title = "";
                    String apiCall;
                    String label;
                    String isStatus;
                    switch (position) {
                        case 1:
                            title = context.getResources().getString(R.string.ad_block);
                            label = context.getResources().getString(R.string.ad_block_label);
                            apiCall = Constants.URL_AD_BLOCK;
                            isStatus = context.getResources().getString(R.string.is_adblock);
                            break;
                        case 2:
                            title = context.getResources().getString(R.string.adult);
                            label = context.getResources().getString(R.string.adult_label);
                            apiCall = Constants.URL_ADULT;
                            isStatus = context.getResources().getString(R.string.is_adult);
                            break;
                        case  3:
                            title = context.getResources().getString(R.string.safe_search);
                            label = context.getResources().getString(R.string.enable_safe_search);
                            apiCall = Constants.URL_SAFE_SEARCH;
                            isStatus = context.getResources().getString(R.string.is_safesearch);
                            break;
                        default:
                            label = "";
                            apiCall = "";
                            isStatus = "";
                            break;
                    }
                    intent.putExtra("title", title);
                    intent.putExtra("label", label);
                    intent.putExtra("apiCall", apiCall);
                    intent.putExtra("isStatus", isStatus);
                    // The position is sent as an int extra alongside the strings, so the receiver
                    // can tell which of the three switches it was opened for.
                    intent.putExtra("position",position);

                }
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list, not the number of positions handled above.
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
