/*
 * Draws the hourly received and sent amounts of the first GraphMainModel as grouped bars, using
 * MPAndroidChart. The constructor copies the list into the fragment arguments, and onCreateView
 * reads it back. initViews then finds the chart, and initBarChart sets up the marker, gesture
 * handling, axis label formatters and animation before getBarChartData fills in the data.
 * readData2Month turns up to 25 GraphChartModel rows into string arrays. Column 1 of those arrays
 * feeds the download set and column 2 feeds the upload set, with both sets grouped per x index.
 * The chart sits in a static field, so each new view replaces the chart that it refers to.
 */
package com.ralsator.thingzfirewall.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.GraphChartModel;
import com.ralsator.thingzfirewall.model.GraphMainModel;
import com.ralsator.thingzfirewall.util.MyMarkerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BarChartGraphFragment extends Fragment {

    View view;
    /**
     * The field is shared by all instances, and each onCreateView overwrites it with the chart of
     * the newest view.
     */
    public static BarChart barChart;
    private List<GraphMainModel> list;

    public BarChartGraphFragment(List<GraphMainModel> list) {
        // Kept in the arguments, which the system hands to the fragment it recreates.
        Bundle args = new Bundle();
        // putParcelableArrayList needs an ArrayList, so the list is copied into one; this requires
        // GraphMainModel to be Parcelable.
        args.putParcelableArrayList("list", new ArrayList<>(list));
        setArguments(args);
    }

    /**
     * onCreateView needs a "list" argument, and only the other constructor sets it.
     */
    public BarChartGraphFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_bar_chart_graph, container, false);
        // The list must not be empty, because readData2Month reads element 0.
        list = getArguments().getParcelableArrayList("list");

        initViews();
        return view;

    }

    private void initViews() {
        barChart = view.findViewById(R.id.barChart);
        initBarChart();
    }

    // Collects at most 25 rows of time, received, sent and total hours
    private ArrayList<String[]> readData2Month() {
        ArrayList<String[]> dataList = new ArrayList<String[]>();
        // Only the first GraphMainModel is used, and an empty list throws
        // IndexOutOfBoundsException here.
        GraphMainModel graphMain = list.get(0);
        int size = graphMain.getGraphList().size();
        // For example, 30 graph rows are cut to 25, while 10 rows stay 10.
        if (size >= 25) {
            size = 25;
        }
        for (int i = 0; i < size; i++) {
            GraphChartModel chartModel = graphMain.getGraphList().get(i);
            // getBarChartData depends on this column order and reads index 1 (received) and index
            // 2 (sent).
            dataList.add(new String[]{chartModel.getTime(), chartModel.getReceived(), chartModel.getSend(), chartModel.getTotalHours()});
        }
        return dataList;
    }

    private void initBarChart() {
        barChart.getDescription().setEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawGridBackground(true);
        // The library draws this marker over whichever bar is highlighted.
        MyMarkerView mv = new MyMarkerView(getContext(), R.layout.custom_marker_view, 1);
        mv.setChartView(barChart);
        barChart.setMarker(mv);
        barChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // Any gesture other than a single tap, such as a drag, clears the highlight and so
                // hides the marker. A tap leaves the marker showing.
                if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
                    barChart.highlightValues(null);

                }

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {

            }
        });
        XAxis mXAxis = barChart.getXAxis();
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        mXAxis.setGranularity(1f);
        mXAxis.setCenterAxisLabels(true);
        mXAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The 24 check comes before the > 12 branch, so that 24 gives "12 AM". Other
                // examples: 0 gives "1 AM", 5 gives "5 AM", 11.5 is truncated to "11 AM", 12 gives
                // "12 PM" and 15 gives "3 PM". Only NaN reaches the last else.
                if (value == 0) {
                    return "1 AM";
                } else if (value < 12) {
                    return (int) value + " AM";
                } else if (value == 24) {
                    return "12 AM";
                } else if (value == 12) {
                    return "12 PM";
                } else if (value > 12) {
                    return (int) value - 12 + " PM";
                } else {
                    return String.valueOf((int) (value));
                }
            }
        });
        // X-axis done
        //Y-axis
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Values are taken as MB and stepped up by factors of 1000, then rounded half up
                // to two decimals. For example, 1234 becomes 1.23 GB and 2,500,000 becomes 2.5 TB,
                // while exactly 1000 stays "1000.0 MB".
                if (value > 1000) {
                    float GB = value / 1000;
                    if (GB > 1000) {
                        float TB = GB / 1000;
                        return BigDecimal.valueOf(TB).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + " TB";
                    } else {
                        return BigDecimal.valueOf(GB).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + " GB";
                    }
                } else {
                    return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + " MB";
                }
            }
        });
        leftAxis.setDrawGridLines(false);
        // Leaves 35 percent of headroom above the tallest bar so that the marker has room, with
        // the axis fixed to start at 0.
        leftAxis.setSpaceTop(35f);
        leftAxis.setAxisMinimum(0f);
        //done with Y-axis

        barChart.getAxisRight().setEnabled(false);
        Legend l = barChart.getLegend();
        l.setEnabled(false);
        barChart.animateY(1000);
        getBarChartData();

    }

    public void getBarChartData() {
        ArrayList<String[]> allData = readData2Month();
        ArrayList<BarEntry> barDownload = new ArrayList<>();
        ArrayList<BarEntry> barUpload = new ArrayList<>();
        // Rows 1 to 24, as many as allData holds, are plotted with x equal to the row index, and
        // row 0 is skipped.
        for (int i = 1; i < allData.size(); i++) {
            String[] dataString = allData.get(i);
            // parseFloat throws on a null or non-numeric field, and nothing here catches it.
            barDownload.add(new BarEntry(i, Float.parseFloat(dataString[1])));
            barUpload.add(new BarEntry(i, Float.parseFloat(dataString[2])));
        }
        BarDataSet downloadDataSet, uploadDataSet;
        // reuse the existing data sets if there are any
        if ((barChart.getData() != null) && (barChart.getData().getDataSetCount() > 0)) {
            // This path expects the two sets that the else branch creates, with download at index
            // 0 and upload at index 1.
            downloadDataSet = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            uploadDataSet = (BarDataSet) barChart.getData().getDataSetByIndex(1);

            downloadDataSet.setValues(barDownload);
            uploadDataSet.setValues(barUpload);

            // The data first recomputes its own min and max, and then the chart recomputes its
            // axes from them.
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();

        } else {
            /*If no data sets*/
            downloadDataSet = new BarDataSet(barDownload, "Download");
            downloadDataSet.setColor(Color.parseColor("#048025"));
            uploadDataSet = new BarDataSet(barUpload, "Upload");
            uploadDataSet.setColor(Color.parseColor("#FF0000FF"));
            downloadDataSet.setDrawValues(false); // if we want to show digits or not
            uploadDataSet.setDrawValues(false); // if we want to show digits or not
            BarData data = new BarData(downloadDataSet, uploadDataSet);
            data.setValueFormatter(new LargeValueFormatter());
            barChart.setData(data);

        }
        barChart.getBarData().setBarWidth(0.4f);
        barChart.getXAxis().setAxisMinimum(1);
        // Each group's width is (0.4 + 0.06) × 2 + 0.08 = 1.0, so one download/upload pair fills
        // exactly one x unit.
        float barSpace = 0.06f;
        float groupSpace = 0.08f;
        barChart.getBarData().getGroupWidth(groupSpace, barSpace);
        barChart.getXAxis().setAxisMaximum(25);
        // The first group starts at x = 1, to match the axis minimum. At 1.0 per group, 24 groups
        // span 1 to 25, which matches the axis maximum, and the centred labels fall in the middle
        // of each group.
        barChart.groupBars(1, groupSpace, barSpace);
        barChart.invalidate();
    }
}
