/*
 * Plots download and upload traffic as a line chart from the first GraphMainModel passed in, using
 * at most its first 25 points. The list travels through the fragment arguments and is read back in
 * onCreateView; initViews binds the unit labels before initLineChart configures the chart and
 * calls setData. setData takes three entry series from generateData1, which calls readData2Month.
 * That call also picks the MB, GB or TB unit stored in yLabelCase, which the Y-axis formatter
 * reads whenever labels are drawn. Rows up to the current hour feed the download and upload
 * series; later hours go to a zero-valued third series.
 */
package com.ralsator.thingzfirewall.fragments;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.GraphChartModel;
import com.ralsator.thingzfirewall.model.GraphMainModel;
import com.ralsator.thingzfirewall.util.MyMarkerView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LineChartGraphFragment extends Fragment {

    private List<GraphMainModel> list;
    TextView TV_download,TV_upload;

    /**
     * Copies the list into an ArrayList because putParcelableArrayList takes one, which requires
     * the elements to be Parcelable.
     */
    public LineChartGraphFragment(List<GraphMainModel> list) {
        // Kept in the arguments, which the system hands to the fragment it recreates.
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", new ArrayList<>(list));
        setArguments(args);
    }

    /**
     * The system uses this no-argument constructor when it recreates the fragment; the list then
     * comes only from the saved arguments.
     */
    public LineChartGraphFragment() {
    }

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_line_chart_graph, container, false);
        // The arguments are null for an instance built with the no-argument constructor and never
        // given arguments.
        list = getArguments().getParcelableArrayList("list");
        initViews();
        return view;
    }

    /**
     * Static, so the chart last created by any instance is the one the listener and fill
     * formatters below refer to.
     */
    public static LineChart lineChart;
    /**
     * max is the largest received or sent value seen, and yLabelCase is the unit chosen from it.
     * The empty default makes the Y formatter print no labels.
     */
    float max = 0;
    String yLabelCase = "";

    private void initViews(){
        TV_download=view.findViewById(R.id.TV_download);
        TV_upload=view.findViewById(R.id.TV_upload);
        // The text views are bound before initLineChart because readData2Month sets their labels
        // during setData.
        lineChart=view.findViewById(R.id.lineChart);

        initLineChart();
    }

    private void initLineChart() {
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(true);

        // A tap shows the marker and locks touch for 1500 ms. After that, touch is restored and
        // the highlight cleared, so the marker goes away by itself.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                lineChart.setTouchEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lineChart.setTouchEnabled(true);
                        lineChart.highlightValues(null);
                    }
                }, 1500);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        lineChart.setDrawGridBackground(false);
        // create marker to display box when values are selected
        MyMarkerView mv = new MyMarkerView(getContext(), R.layout.custom_marker_view,1);
        // Set the marker to the chart
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);
        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        lineChart.setScaleXEnabled(true);
        lineChart.setScaleYEnabled(false);
        lineChart.setPinchZoom(true);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Forces exactly four X labels.
        xAxis.setLabelCount(4,true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // X values are epoch seconds, so they are multiplied by 1000 to get milliseconds
                // before formatting. Times showing 11:58 PM or 11:59 PM are labelled 12:00 AM; a
                // point at 23:59, for example, reads as midnight.
                String outString = new SimpleDateFormat("hh:mm aa").format(value * 1000f);
                return (outString.equals("11:59 PM") || outString.equals("11:58 PM")) ? "12:00 AM" : outString;
            }
        });

        YAxis leftAxis = lineChart.getAxisLeft();

        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Values are scaled by the unit picked in readData2Month and rounded half up to
                // two decimals. In "GB" mode a value of 2500 shows as 2.5; in "TB" mode 1,250,000
                // shows as 1.25.
                switch (yLabelCase) {
                    case "MB":
                        return "" + BigDecimal.valueOf(value)
                                .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    case "GB":
                        return "" + BigDecimal.valueOf(value / 1000f)
                                .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    case "TB":
                        return "" + BigDecimal.valueOf(value / 1000000f)
                                .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    default:
                        return "";
                }
            }
        });

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
        // The Y axis starts at zero, the same level the fill formatters return.
        leftAxis.setAxisMinimum(0f);
        lineChart.setDoubleTapToZoomEnabled(false);
        // draw points over time
        setData();
    }

    private void setData() {
        ArrayList<Entry>[] values = generateData1();
        LineDataSet set1, set2, set3;

        // create a dataset and give it a type
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set1.setValues(values[0]);
            set1.notifyDataSetChanged();

            set2 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set2.setValues(values[1]);
            set2.notifyDataSetChanged();

            set3 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set3.setValues(values[2]);
            set3.notifyDataSetChanged();
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {

            // On the first call three series are built: download (set1), upload (set2) and the
            // zero-valued remainder (set3), which is drawn white on the white background.
            set1 = new LineDataSet(values[0], null);
            set1.setDrawIcons(false);
            set1.setColor(Color.parseColor("#048025"));

            set2 = new LineDataSet(values[1], null);
            set2.setDrawIcons(false);
            set2.setColor(Color.parseColor("#FF0000FF"));

            set3 = new LineDataSet(values[2], null);
            set3.setDrawIcons(false);
            set3.setColor(Color.parseColor("#FFFFFF"));

            // A dash with a zero-length gap draws as a continuous line.
            set1.enableDashedLine(10f, 0f, 0f);
            set2.enableDashedLine(10f, 0f, 0f);
            set3.enableDashedLine(10f, 0f, 0f);
            set1.setLineWidth(3f);
            set2.setLineWidth(3f);
            set3.setLineWidth(3f);

            // line thickness and point size
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);

            set2.setFormLineWidth(1f);
            set2.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set2.setFormSize(15.f);

            set3.setFormLineWidth(1f);
            set3.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set3.setFormSize(15.f);

            set1.setValueTextSize(9f);
            set2.setValueTextSize(9f);
            set3.setValueTextSize(9f);
            set1.enableDashedHighlightLine(10f, 5f, 0f);
            set2.enableDashedHighlightLine(10f, 5f, 0f);
            set3.enableDashedHighlightLine(10f, 5f, 0f);

            // Circles, value labels and the legend are all turned off, leaving bare lines.
            set1.setDrawCircles(false);
            set2.setDrawCircles(false);
            set3.setDrawCircles(false);

            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return lineChart.getAxisLeft().getAxisMinimum();
                }
            });
            set2.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return lineChart.getAxisLeft().getAxisMinimum();
                }
            });
            set3.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return lineChart.getAxisLeft().getAxisMinimum();
                }
            });

            set1.setFillColor(Color.BLACK);
            set2.setFillColor(Color.BLACK);
            set3.setFillColor(Color.WHITE);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            dataSets.add(set2);
            dataSets.add(set3);

            LineData data = new LineData(dataSets);
            data.setDrawValues(false);
            data.setHighlightEnabled(true);
            lineChart.getLegend().setEnabled(false);

            // animation
            lineChart.animateXY(500, 500);
            // set data
            lineChart.setData(data);
        }
    }

    private ArrayList<Entry>[] generateData1() {
        // Works in two passes. The first turns each row's time text into epoch seconds; the second
        // sorts rows into the three series by comparing each row's hour of day with the current
        // hour.
        SimpleDateFormat oldFormatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");

        ArrayList<String[]> values = readData2Month();

        ArrayList<String[]> newListValue = new ArrayList<>();
        Long previousTime = 0L;

        for (int i = 0; i < values.size(); i++) {
            String[] row = values.get(i);

            // On a parse failure the previous timestamp is kept
            try {
                // For the first row, the fallback value is 0.
                previousTime = oldFormatter.parse(row[0]).getTime() / 1000;
            } catch (Exception e) { }

            // The row array is overwritten in place, so row[0] holds seconds from here on.
            row[0] = previousTime+"";

            newListValue.add(row);
        }

        values = newListValue;

        Date currentTime = new Date();

        ArrayList<Entry> valueDownload = new ArrayList<>();
        ArrayList<Entry> valueUpload = new ArrayList<>();
        ArrayList<Entry> valueClose = new ArrayList<>();


        for (int i = 0; i < values.size(); i++) {

            String[] row = values.get(i);

            //convert seconds to milliseconds
            String timeStamp = new SimpleDateFormat("HH").format(Long.parseLong(row[0]) * 1000L);
            // The "HH" output holds no space, so the split leaves the two-digit hour unchanged;
            // "07", for example, parses to 7.
            String result = timeStamp.split(" ")[0];
            int time = Integer.parseInt(result);


            // Take a current hour of 14 and rows for hours 0 to 23. Rows 0–13 are plotted as they
            // are. Row 14 adds its own point plus a point at the present moment that carries row
            // 15's values, and a zero point in the third series. Rows 15–23 go to the third series
            // at 0. The last row always goes to the third series, which also keeps i + 1 in range.
            if (currentTime.getHours() >= time && i != values.size()-1) {
                if (currentTime.getHours() == time) {
                    valueDownload.add(new Entry(Float.parseFloat(row[0]), Float.parseFloat(row[1])));
                    valueUpload.add(new Entry(Float.parseFloat(row[0]), Float.parseFloat(row[2])));

                    String[] nextRow = values.get(i + 1);

                    // These entries use the current time in seconds, so both lines end at the
                    // present moment.
                    valueDownload.add(new Entry(System.currentTimeMillis() / 1000L, Float.parseFloat(nextRow[1])));
                    valueUpload.add(new Entry(System.currentTimeMillis() / 1000L, Float.parseFloat(nextRow[2])));
                    valueClose.add(new Entry(System.currentTimeMillis() / 1000L, 0));
                } else if (currentTime.getHours() > time) {
                    valueDownload.add(new Entry(Float.parseFloat(row[0]), Float.parseFloat(row[1])));
                    valueUpload.add(new Entry(Float.parseFloat(row[0]), Float.parseFloat(row[2])));
                }

            } else {
                valueClose.add(new Entry(Float.parseFloat(row[0]), 0));
            }

        }

        // Index 0 is download, 1 is upload and 2 is the zero series; setData relies on this order.
        ArrayList<Entry>[] valueOfGraph = new ArrayList[3];
        valueOfGraph[0] = valueDownload;
        valueOfGraph[1] = valueUpload;
        valueOfGraph[2] = valueClose;

        return valueOfGraph;
    }

    private ArrayList<String[]> readData2Month() {
        ArrayList<String[]> values = new ArrayList<>();

        // Only the first model is read, so an empty list throws here.
        GraphMainModel graphMainModel = list.get(0);

        int listSize = graphMainModel.getGraphList().size();
        // Caps the series at the first 25 points.
        if (listSize >= 25) listSize = 25;

        for (int i = 0; i < listSize; i++) {


            GraphChartModel graphChartModel = graphMainModel.getGraphList().get(i);

            // Both received and sent values count toward max, so a single unit covers both lines.
            if (max < Float.parseFloat(graphChartModel.getReceived())) {
                max = Float.parseFloat(graphChartModel.getReceived());
            }
            if (max < Float.parseFloat(graphChartModel.getSend())) {
                max = Float.parseFloat(graphChartModel.getSend());
            }

            // Row layout is time text, received, sent, total hours; only the first three are read
            // later.
            values.add(new String[]{
                    graphChartModel.getTime(),
                    graphChartModel.getReceived(),
                    graphChartModel.getSend(),
                    graphChartModel.getTotalHours()
            });

        }
        // The thresholds step by factors of 1000 over the raw values. A max of 850 keeps "MB",
        // 2500 selects "GB" and 3,000,000 selects "TB", and the two text labels change to match.
        if (max < 1000) {
            TV_download.setText("Download (MB)");
            TV_upload.setText("Upload (MB)");
            yLabelCase = "MB";
        } else if (max >= 1000 && max < 1000000) {
            TV_download.setText("Download (GB)");
            TV_upload.setText("Upload (GB)");
            yLabelCase = "GB";
        } else if (max >= 1000000) {
            TV_download.setText("Download (TB)");
            TV_upload.setText("Upload (TB)");
            yLabelCase = "TB";
        }
        return values;
    }

}
