/*
 * Shows internet connection log entries as rows of a time and "Connected" or "Disconnected".
 * Tapping a row turns its time string into seconds and hands that point to
 * InternetLogPagerAdapter.highlightChart. The two-argument constructor drops the first entry when
 * its status is "1", while the three-argument one keeps the list as given and stores an extra time
 * string.
 */
package com.ralsator.thingzfirewall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.Entry;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.InternetLogChartModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AvailabilityAdapter extends RecyclerView.Adapter<AvailabilityAdapter.Holder> {
    private Context context;
    private String time;
    private ArrayList<InternetLogChartModel> list;

    public AvailabilityAdapter(Context context, ArrayList<InternetLogChartModel> list) {
        this.context = context;
        this.list = list;
        // The list must hold at least one entry, because its first element is read without a
        // check. The removal changes the caller's list itself.
        if (list.get(0).getStatus().equals("1")) list.remove(0);
    }

    public AvailabilityAdapter(Context context, ArrayList<InternetLogChartModel> list,String time) {
        this.context = context;
        this.list = list;
        this.time = time;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_for_network_availability, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        final InternetLogChartModel model = list.get(position);
        holder.TV_time.setText(model.getTime());
        if (model.getStatus().equals("1"))
            holder.TV_status.setText("Connected");
        else
            holder.TV_status.setText("Disconnected");

        // The tag keeps the bound time string on the view, so the click handler parses the value
        // this row currently shows.
        holder.TV_time.setTag(model.getTime());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Long timeLong;
                    // The pattern is a 12-hour clock with an AM/PM marker and no date, so the
                    // parsed Date falls on the epoch day in the default time zone. In a UTC zone,
                    // "01:00:05 PM" gives 46805000 ms, which becomes 46805 s as the chart's x
                    // value.
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa");
                    Date d = sdf.parse((String) holder.TV_time.getTag());
                    long milliseconds = d.getTime();
                    timeLong = milliseconds / 1000;
                    InternetLogPagerAdapter.highlightChart(new Entry(timeLong, 0f));
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder
    {
        private TextView TV_time,TV_status;
        Holder(@NonNull View itemView) {
            super(itemView);
            TV_time = itemView.findViewById(R.id.TV_time);
            TV_status = itemView.findViewById(R.id.TV_status);
        }
    }
}
