/*
 * Shows download and upload usage as a white half-ring pie chart with MPAndroidChart, with a
 * centre text giving the total, download and upload sizes. The constructor stores the two-value
 * array in the arguments and onCreateView reads it back. Then initViews runs initPieChart, which
 * moves the chart partly below its container, styles it and calls setData to build the two slices.
 * convertMBtoHigher formats each size for the centre text. The chart is kept in a static field, so
 * each new view replaces the one held before.
 */
package com.ralsator.thingzfirewall.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.DashboardActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PieChartGraphFragment extends Fragment {

    View view;
    private float[] internetUsage;
    /**
     * Static and public, so it outlives the view it came from and always points at the chart from
     * the most recently created view.
     */
    public static PieChart pieChart;

    /**
     * Index 0 is download and index 1 is upload, and both are treated as megabytes when the centre
     * text is built.
     */
    public PieChartGraphFragment(float[] internetUsage) {
        // Kept in the arguments, which the system hands to the fragment it recreates.
        Bundle args = new Bundle();
        args.putFloatArray("internetUsage", internetUsage);
        setArguments(args);
    }

    /**
     * The system calls this no-argument form when it recreates the fragment, and the arguments
     * Bundle is restored with it.
     */
    public PieChartGraphFragment() {
    }

    /**
     * initialize view components
     */
    private void initViews() {
        pieChart = view.findViewById(R.id.chart1);
        initPieChart();
    }

    /**
     * when fragment view created
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pie_chart_graph_fragment, container, false);
        // getArguments() is null if the fragment was built with the no-argument constructor and no
        // arguments were set, so this line would throw; the array needs at least two entries.
        internetUsage = getArguments().getFloatArray("internetUsage");
        // Runs after inflation because initViews looks up chart1 inside view.
        initViews();
        return view;
    }

    /**
     * initialize pie chart
     */
    private void initPieChart() {
        pieChart.setBackgroundColor(Color.WHITE);

        // Reads the height of DashboardActivity.FL_Loading, so that view must already be laid out
        // to give a useful offset.
        moveOffScreen();

        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        // Download 300 and upload 1200 give "Total: 1.5 GB", "Download: 300.0 MB" and "Upload:1.2
        // GB".
        pieChart.setCenterText("Total: " + convertMBtoHigher(internetUsage[0] + internetUsage[1]) + "\nDownload: " + convertMBtoHigher(internetUsage[0]) + " \nUpload:" + convertMBtoHigher(internetUsage[1]));

        pieChart.setCenterTextSize(12);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        // Both radii are percentages of the chart radius, so a 3% translucent band shows just
        // outside the hole.
        pieChart.setHoleRadius(48f);
        pieChart.setTransparentCircleRadius(51f);

        pieChart.setDrawCenterText(true);

        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);

        // A 180-degree sweep that starts at 180 degrees draws only the upper half of the ring,
        // from the left edge over the top to the right edge.
        pieChart.setMaxAngle(180f); // HALF CHART
        pieChart.setRotationAngle(180f);
        // Moves the centre text up so it stays inside the visible half.
        pieChart.setCenterTextOffset(0, -20);

        setData();

        pieChart.getLegend().setEnabled(false);
        // Runs after setData so the slices just added are animated.
        pieChart.animateY(1000, Easing.EaseInOutQuad);
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTextSize(12f);
    }

    /**
     * Set Pie Chart data
     */
    private void setData() {

        String[] label = new String[]{"Download", "Upload"};
        // Colours are applied to the slices by index, so the first goes to Download and the second
        // to Upload.
        int[] colors = {ColorTemplate.rgb("#048025"), ColorTemplate.rgb("#FF0000FF")};

        // now create a new List of PieEntries
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        entries.add(new PieEntry(internetUsage[0], label[0]));
        entries.add(new PieEntry(internetUsage[1], label[1]));

        PieDataSet dataSet = new PieDataSet(entries, "Internet Usage");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // With percent values on, each slice value reaches the formatter as a percentage, so 300
        // and 100 give "75.0 %" and "25.0 %"; when both are zero, the default formatter is kept.
        if (internetUsage[0] != 0 || internetUsage[1] != 0) {
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getPieLabel(float value, PieEntry pieEntry) {
                    return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + " %";
                }
            });
        }
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);

        pieChart.invalidate();
    }

    /**
     * Move pie chart off screen
     */
    private void moveOffScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // A loading height of 1000 px gives 650 + 50 = 700, so the chart is pushed 700 px past its
        // parent's bottom edge.
        int offset = (int) (DashboardActivity.FL_Loading.getHeight() * .65) + 50;

        // The cast requires the chart's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams rlParams =
                (RelativeLayout.LayoutParams) pieChart.getLayoutParams();
        rlParams.setMargins(0, 0, 0, -offset);
        pieChart.setLayoutParams(rlParams);
    }

    /**
     * @param mb megabyte
     * @return String in higher unit conversion
     */
    private String convertMBtoHigher(float mb) {
        // The value is divided by 1000 per step and rounded half up to two places, so 2500 gives
        // "2.5 GB" and 1500000 gives "1.5 TB"; exactly 1000 stays "1000.0 MB".
        if (mb > 1000) {
            mb = mb / 1000;
            if (mb > 1000) {
                mb = mb / 1000;
                return BigDecimal.valueOf(mb).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + " TB";
            }
            return BigDecimal.valueOf(mb).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + " GB";
        }
        return BigDecimal.valueOf(mb).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + " MB";
    }
}
