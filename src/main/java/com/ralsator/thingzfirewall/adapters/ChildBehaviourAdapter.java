/*
 * Lists child behaviour categories, each as a name with an arc gauge that animates from zero up to
 * the model's progress and is tinted with the model's colour code. Tapping a row opens
 * ChildBehaviorLogActivity for that category. It passes the MAC given to the constructor and the
 * lowercased category name.
 */
package com.ralsator.thingzfirewall.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.ralsator.thingzfirewall.activity.ChildBehaviorLogActivity;
import com.ralsator.thingzfirewall.model.ChildBehaviourModel;

import java.util.List;

public class ChildBehaviourAdapter extends RecyclerView.Adapter<ChildBehaviourAdapter.Holder>{
    private Context context;
    private List<ChildBehaviourModel> list;
    /**
     * MAC of the device whose behaviour is shown; it is sent unchanged as the "mac" extra on every
     * click.
     */
    private String mac;

    public ChildBehaviourAdapter(Context context, List<ChildBehaviourModel> list, String mac) {
        this.context = context;
        this.list = list;
        this.mac = mac;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_behaviour, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        ChildBehaviourModel model = list.get(position);
        holder.TV_Behaviour.setText(model.getName());

        // The animator drives the view's "progress" property from 0 to the model value over 1375
        // ms, slowing near the end. It restarts on every bind, so a row scrolled back into view
        // animates again.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(holder.arc_progress, "progress", 0, model.getProgress());
        progressAnimator.setDuration(1375);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();

        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known colour name and throws
        // IllegalArgumentException for anything else. Each model's colour code must therefore take
        // one of those forms.
        holder.arc_progress.setFinishedStrokeColor(Color.parseColor(model.getColorCode()));

        holder.arc_progress.setTextColor(Color.parseColor(model.getColorCode()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is fetched again with the position captured at bind time, not taken
                // from the holder.
                final ChildBehaviourModel model = list.get(position);
                String behaviour_name = model.getName();
                Intent intent = new Intent(context, ChildBehaviorLogActivity.class);
                intent.putExtra("mac", mac);
                // Lowercasing means a name such as "Social Media" is sent as "social media".
                intent.putExtra("name", behaviour_name.toLowerCase());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder{
        private AdCircleProgress PB_Behaviour;
        private ArcProgress arc_progress;
        private TextView TV_Behaviour;
        public Holder(@NonNull View itemView) {
            super(itemView);
            PB_Behaviour = itemView.findViewById(R.id.PB_Behaviour);
            arc_progress = itemView.findViewById(R.id.arc_progress);
            TV_Behaviour = itemView.findViewById(R.id.TV_Behaviour);
        }
    }
}
