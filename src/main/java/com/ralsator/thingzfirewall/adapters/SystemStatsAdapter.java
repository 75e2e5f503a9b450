/*
 * Shows each SystemStatsModel as an arc gauge labelled with its name, animating the gauge from 0
 * up to the model's value every time a row is bound.
 */
package com.ralsator.thingzfirewall.adapters;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.adprogressbarlib.AdCircleProgress;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.SystemStatsModel;

import java.util.List;

public class SystemStatsAdapter extends RecyclerView.Adapter<SystemStatsAdapter.Holder> {
    private List<SystemStatsModel> list;
    private Context context;

    public SystemStatsAdapter(Context context, List<SystemStatsModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_specs, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        SystemStatsModel model = list.get(position);

        // Only a model named exactly "TEMP" gets the degrees-Celsius sign as its bottom text; the
        // code sets no bottom text for other names.
        if (model.getName().equals("TEMP")) {
            holder.arc_progress.setBottomText("\u2103");
        }

        holder.TV_Behaviour.setText(model.getName());

        // The animator drives the gauge's "progress" property from 0 to the value over 1375 ms,
        // slowing at the end. It restarts on every bind, so recycled rows animate again.
        ObjectAnimator animation = ObjectAnimator.ofInt(holder.arc_progress, "progress", 0, model.getValue());
        animation.setDuration(1375);
        animation.setInterpolator(new DecelerateInterpolator());    // vary the speed

        animation.start();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        private AdCircleProgress PB_Behaviour;
        private TextView TV_Behaviour;
        private ArcProgress arc_progress;

        public Holder(@NonNull View itemView) {
            super(itemView);

            PB_Behaviour = itemView.findViewById(R.id.PB_Behaviour);
            arc_progress = itemView.findViewById(R.id.arc_progress);
            TV_Behaviour = itemView.findViewById(R.id.TV_Behaviour);
        }
    }
}
