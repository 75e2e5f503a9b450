/*
 * Builds ViewPager pages that each show traffic history as either a line chart or a grouped bar
 * chart, and tapping the page title switches between the two. instantiateItem inflates a page and
 * calls iniViews, which stores that page's charts in static fields and then runs initLineChart and
 * initBarChart. Each of those sets up axes and a marker, then loads data through setData or
 * getBarChartData. Both data paths start from readData2Month, which copies up to 25 rows of time,
 * received, sent and total-hours strings from the first GraphMainModel. generateData1 turns those
 * times into epoch seconds and splits the rows around the current hour into three line series.
 */
package com.ralsator.thingzfirewall.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.arindicatorview.ARIndicatorView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.GraphChartModel;
import com.ralsator.thingzfirewall.model.GraphMainModel;
import com.ralsator.thingzfirewall.util.MyMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The page count follows the number of models, but every page's charts are filled from
 * list.get(0).
 */
public class TempGraphPagerAdapter extends PagerAdapter {

    /**
     * Static and shared by every page and instance. iniViews reassigns it on each instantiateItem,
     * so refreshes act on the most recently inflated page; each page's listeners keep its own
     * charts.
     */
    public static LineChart lineChart;

    /**
     * Static like lineChart and overwritten by each inflated page; iniViews gives it two
     * indicators with the first one selected.
     */
    public static ARIndicatorView arIndicatorView;

    private View view;
    private Context context;
    private List<GraphMainModel> list;
    private SimpleDateFormat dateFormat;
    private long minDateUnix;
    private long maxDateUnix;
    private TextView TV_Graphtime;
    private float x1;
    private float x2;
    private SimpleDateFormat hoursDateFormat = new SimpleDateFormat("h aa");

    /**
     * Static bar chart of the most recently inflated page, reassigned in iniViews alongside
     * lineChart.
     */
    public static BarChart barChart;

    public TempGraphPagerAdapter(Context context,List<GraphMainModel> list) {
        this.context=context;
        this.list=list;
    }

    @Override
    public int getCount() {
        // One page per model; instantiateItem titles each page with that model's type.
        return list.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key object, so identity
        // with the view is enough to match a page.
        return (view == object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflated with attachToRoot false because the view is added to the container
            // explicitly once it is set up.
            view = inflater.inflate(R.layout.item_graph_pager, container, false);
            iniViews();
            TV_Graphtime.setText(list.get(position).getType());
            container.addView(view);
        }
        // If no inflater is available, this returns whatever the view field held from an earlier
        // page, which may be null.
        return view;
    }

    private void iniViews()
    {
        lineChart= view.findViewById(R.id.lineChart);
        barChart = view.findViewById(R.id.barChart);
        arIndicatorView = view.findViewById(R.id.ar_indicator);
        arIndicatorView.setNumberOfIndicators(2);
        arIndicatorView.setSelectedPosition(0);
        TV_Graphtime = view.findViewById(R.id.TV_Graphtime);
        dateFormat = new SimpleDateFormat("dd/MM/yyy hh:mm:ss aa");
        // Copied into locals so this page's listeners keep acting on its own charts after the
        // static fields move on to a later page.
        final LineChart pageLineChart = lineChart;
        final BarChart pageBarChart = barChart;

        // Tapping the title toggles between the line chart and the bar chart
        TV_Graphtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If neither chart is visible, the tap changes nothing.
                if (pageLineChart.getVisibility() == View.VISIBLE) {
                    pageBarChart.setVisibility(View.VISIBLE);
                    pageLineChart.setVisibility(View.GONE);
                } else if (pageBarChart.getVisibility() == View.VISIBLE) {
                    pageBarChart.setVisibility(View.GONE);
                    pageLineChart.setVisibility(View.VISIBLE);
                }
            }
        });

        initLineChart();
        initBarChart();

    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Works because the key object from instantiateItem is the page view.
        container.removeView((View) object);
    }

    private float maxGraph = Float.NEGATIVE_INFINITY;
    private float minGraph = Float.POSITIVE_INFINITY;

    private void initLineChart() {
        // The delayed runnable below uses this local, so it touches the chart that fired the
        // selection rather than whatever lineChart holds 1500 ms later.
        final LineChart pageLineChart = lineChart;

        lineChart.setBackgroundColor(Color.WHITE);


        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(true);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {

                // Touch stays off while the highlight and marker are shown; the Handler is created
                // on the thread delivering the selection, and 1500 ms later it re-enables touch
                // and clears the highlight.
                pageLineChart.setTouchEnabled(false);

                // Clear the highlight and re-enable touch after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageLineChart.setTouchEnabled(true);
                        pageLineChart.highlightValues(null);
                    }
                },1500);

            }

            @Override
            public void onNothingSelected() {
            }
        });
        lineChart.setDrawGridBackground(false);


        MyMarkerView mv = new MyMarkerView(context, R.layout.custom_marker_view, 1);
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv); // Set the marker to the chart

        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        lineChart.setScaleXEnabled(true);
        // Only horizontal zoom is allowed, so the y axis keeps its zero floor and full height.
        lineChart.setScaleYEnabled(false);
        lineChart.setPinchZoom(true);

        XAxis xAxis;
        {   // // X-AXIS
            xAxis = lineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // With force set to true there are exactly four labels, evenly spaced across the
            // visible range.
            xAxis.setLabelCount(4, true);
            xAxis.setAvoidFirstLastClipping(true);

            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
                    // Entry x values are epoch seconds (see generateData1), so multiplying by 1000
                    // gives the milliseconds the formatter expects; two labels 3600 apart are one
                    // hour apart.
                    String time = dateFormat.format(value * 1000);
                    if(time.equals("11:59 PM"))
                    {
                        time = "12:00 AM";
                    }
                    return time;
                }
            });
        }

        YAxis leftAxis;
        {   // // Y-AXIS
            leftAxis = lineChart.getAxisLeft();
            YAxis rightAxis = lineChart.getAxisRight();
            rightAxis.setEnabled(false);
            // Zero floor for all three series; the fill formatters in setData read this minimum
            // back.
            leftAxis.setAxisMinimum(0f);
        }
        lineChart.setDoubleTapToZoomEnabled(false);
        setData();
    }

    private void setData() {
        ArrayList<Entry>[] fewOfValues = generateData1();

        // A chart that already has data gets its values replaced in place and is notified;
        // otherwise three new datasets are built.
        if (lineChart.getData() != null && (lineChart.getData().getDataSetCount() > 0)) {
            LineDataSet set = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set.setValues(fewOfValues[0]);
            set.notifyDataSetChanged();
            LineDataSet set2 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set2.setValues(fewOfValues[1]);
            set2.notifyDataSetChanged();

            LineDataSet set3 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set3.setValues(fewOfValues[2]);
            set3.notifyDataSetChanged();
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {


            // Labels are null because the legend is turned off below. The series come from
            // generateData1: index 0 is received (green), index 1 is sent (blue), index 2 is the
            // zero-valued points (white).
            LineDataSet set1 = new LineDataSet(fewOfValues[0], null);
            set1.setDrawIcons(false);

            LineDataSet set4 = new LineDataSet(fewOfValues[1], null);
            set4.setDrawIcons(false);


            LineDataSet set5 = new LineDataSet(fewOfValues[2], null);
            set5.setDrawIcons(false);


            set1.setColor(Color.parseColor("#048025"));
            set4.setColor(Color.parseColor("#FF0000FF"));
            set5.setColor(Color.parseColor("#FFFFFF"));


            // A gap length of 0 makes the dashed line draw as one continuous stroke.
            set1.enableDashedLine(10f, 0f, 0f);
            set4.enableDashedLine(10f, 0f, 0f);
            set5.enableDashedLine(10f, 0f, 0f);

            // line thickness
            set1.setLineWidth(3f);
            set4.setLineWidth(3f);
            set5.setLineWidth(3f);

            // Form settings shape each series' legend entry, and that legend is hidden further
            // down.
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);


            set4.setFormLineWidth(1f);
            set4.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set4.setFormSize(15.f);


            set5.setFormLineWidth(1f);
            set5.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set5.setFormSize(15.f);



            set1.setValueTextSize(9f);
            set4.setValueTextSize(9f);
            set5.setValueTextSize(9f);

            set1.enableDashedHighlightLine(10f, 5f, 0f);
            set4.enableDashedHighlightLine(10f, 5f, 0f);
            set5.enableDashedHighlightLine(10f, 5f, 0f);

            set1.setDrawCircles(false);
            set4.setDrawCircles(false);
            set5.setDrawCircles(false);

            // A fill, when drawn, runs down to the left axis minimum, which initLineChart sets to
            // 0.
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return lineChart.getAxisLeft().getAxisMinimum();
                }
            });
            set4.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return lineChart.getAxisLeft().getAxisMinimum();
                }
            });
            set5.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return lineChart.getAxisLeft().getAxisMinimum();
                }
            });

            set1.setFillColor(Color.BLACK);
            set4.setFillColor(Color.BLACK);
            set5.setFillColor(Color.WHITE);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets
            dataSets.add(set4);
            dataSets.add(set5);


            // create a data object with the data sets
            LineData data = new LineData(dataSets);
            // Point values are not drawn as text, but highlighting stays on so the marker view
            // appears on selection.
            data.setDrawValues(false);

            data.setHighlightEnabled(true);

            // set data
            lineChart.getLegend().setEnabled(false);
            lineChart.setData(data);
        }
    }

    private ArrayList<Entry>[] generateData1() {

        // Model times are parsed with this 12-hour day/month/year pattern before being turned into
        // epoch seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
        ArrayList<String[]> readData = readData2Month();

        ArrayList<String[]> filterData = new ArrayList<>();


        Long dateUnix = 0L;
        // A row whose time fails to parse keeps the previous row's epoch seconds (0 for the first
        // row), so it is still plotted, at that earlier x.
        for (int i = 0; i < readData.size(); i++) {
            String[] strDatas = readData.get(i);
            try {
                Date date = sdf.parse(strDatas[0]);
                dateUnix = date.getTime();  // as date is in millis => grater data means newer one
                dateUnix = dateUnix /1000;
            } catch (Exception ignored) {
            }
            // Overwrites column 0 of the array built by readData2Month with epoch seconds as text;
            // the model's own strings are not touched.
            strDatas[0] = dateUnix + "";
            filterData.add(strDatas);
        }


        Date currentDate = new Date();
        // Hour of day, 0 to 23, in the default time zone; it is compared with each row's hour
        // below.
        int currentDateHour = currentDate.getHours();

        ArrayList<Entry>[] resultList = new ArrayList[3];
        resultList[0] = new ArrayList<>();
        resultList[1] = new ArrayList<>();
        resultList[2] = new ArrayList<>();

        for (int i = 0; i < filterData.size(); i++) {


            String[] strDatas = filterData.get(i);
            SimpleDateFormat df = new SimpleDateFormat("HH");

            // The HH pattern gives the row's hour, 0 to 23, from its epoch seconds converted back
            // to milliseconds.
            int hours = Integer.parseInt(df.format((Long.parseLong(strDatas[0])) * 1000).split(" ")[0]);

            // Rows whose hour has already come feed the received and sent series; later hours and
            // the last row become zero points in series 2. Example with the current hour at 14: a
            // 09 row plots its values. A 14 row plots its values, then adds a point at the current
            // time carrying the next row's values, plus a zero point there. A 16 row only adds a
            // zero in series 2. Leaving out the last row keeps filterData.get(i + 1) in range.
            if(currentDateHour >= hours && i != filterData.size() - 1)
            {
                if (currentDateHour == hours) {
                    resultList[0].add(new Entry(Float.parseFloat(strDatas[0]), Float.parseFloat(strDatas[1])));
                    resultList[1].add(new Entry(Float.parseFloat(strDatas[0]), Float.parseFloat(strDatas[2])));


                    String[] nextStrDatas = filterData.get(i + 1);

                    // The extra point sits at the current time in seconds, so the line reaches
                    // "now" using the following row's readings.
                    resultList[0].add(new Entry((System.currentTimeMillis() / 1000), Float.parseFloat(nextStrDatas[1])));
                    resultList[1].add(new Entry((System.currentTimeMillis() / 1000), Float.parseFloat(nextStrDatas[2])));
                    resultList[2].add(new Entry((System.currentTimeMillis() / 1000), 0));

                } else {
                    resultList[0].add(new Entry(Float.parseFloat(strDatas[0]), Float.parseFloat(strDatas[1])));
                    resultList[1].add(new Entry(Float.parseFloat(strDatas[0]), Float.parseFloat(strDatas[2])));

                }

            }else {
                resultList[2].add(new Entry(Float.parseFloat(strDatas[0]), 0));
            }

        }



        return resultList;
    }


    private ArrayList<String[]> readData2Month() {


        ArrayList<String[]> result = new ArrayList<>();
        // Always reads the first model, whichever page is being built.
        GraphMainModel graphMainModel = list.get(0);

        int size = graphMainModel.getGraphList().size();

        // Capped at 25 rows; getBarChartData reads indices 1 to 24 and so needs all 25 to be
        // present.
        if (size >= 25)
            size = 25;

        for (int i = 0; i < size; i++) {
            GraphChartModel graphChartModel = graphMainModel.getGraphList().get(i);
            // Column order relied on elsewhere: 0 time, 1 received, 2 sent, 3 total hours.
            String[] strings = {graphChartModel.getTime(), graphChartModel.getReceived(), graphChartModel.getSend(),graphChartModel.getTotalHours()};
            result.add(strings);
        }

        return result;

    }

    private void initBarChart() {
        final BarChart pageBarChart = barChart;

        barChart.getDescription().setEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawGridBackground(true);

        MyMarkerView mv = new MyMarkerView(context, R.layout.custom_marker_view, 1);
        mv.setChartView(barChart); // For bounds control
        barChart.setMarker(mv); // Set the marker to the chart

        barChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // Any gesture other than a single tap, such as a drag or a fling, clears the
                // highlight; a single tap keeps it and its marker.
                if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
                    pageBarChart.highlightValues(null);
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


        //x-axis
        final XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // A granularity of 1 keeps labels on whole x steps, and centring puts each label under its
        // bar group rather than on the group edge.
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);


        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // x values are rows 1 to 24 read as hours: 3 becomes "3 AM", 12 "12 PM", 15 "3 PM"
                // and 24 "12 AM", while 0 is labelled "1 AM". The int casts truncate fractional
                // values, so 11.5 becomes "11 AM".
                if(value == 0.0) {
                    return "1 AM";
                }else if(value <12)
                {
                    return (int)value+" AM";
                }
                else if(value == 24)
                {
                    return "12 AM";
                }
                else if(value == 12)
                {
                    return "12 PM";
                }
                else if(value > 12)
                {
                    return (int)value-12+" PM";
                }else {
                    return String.valueOf((int)value);
                }
            }
        });


        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        // Leaves 35% headroom above the tallest bar; the axis starts at 0.
        leftAxis.setSpaceTop(35f);
        leftAxis.setAxisMinimum(0f);

        barChart.getAxisRight().setEnabled(false);
        barChart.getLegend().setEnabled(false);
        getBarChartData();

    }

    public void getBarChartData()
    {
        ArrayList<String[]> readData = readData2Month();
        ArrayList<BarEntry> values1 = new ArrayList<>();
        ArrayList<BarEntry> values2 = new ArrayList<>();

        // Starts at 1, so row 0 is not plotted; row i is drawn at x = i, and rows 1 through 24
        // must all exist.
        for (int i = 1; i < 25; i++) {

            String[] strings = readData.get(i);

            float downloadVal = Float.parseFloat(strings[1]);
            float uploadVal = Float.parseFloat(strings[2]);


            values1.add(new BarEntry(i, downloadVal));
            values2.add(new BarEntry(i, uploadVal));


        }


        // The in-place update expects the two datasets (download at index 0, upload at index 1)
        // that the else branch creates.
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            BarDataSet set2 = (BarDataSet) barChart.getData().getDataSetByIndex(1);


            set1.setValues(values1);
            set2.setValues(values2);

            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            BarDataSet set1;
            BarDataSet set2;


            set1 = new BarDataSet(values1, "Download");
            set1.setColor(Color.parseColor("#048025"));
            set2 = new BarDataSet(values2, "Upload");
            set2.setColor(Color.parseColor("#FF0000FF"));

            set1.setDrawValues(false);
            set2.setDrawValues(false);

            BarData data = new BarData(set1, set2);
            // LargeValueFormatter shortens large numbers with magnitude suffixes wherever values
            // are drawn.
            data.setValueFormatter(new LargeValueFormatter());


            barChart.setData(data);

        }


        // Bar width is set before grouping because groupBars spaces the bars using the current
        // width.
        barChart.getBarData().setBarWidth(0.40f);
        barChart.getXAxis().setAxisMinimum(0 + 1);
        // With bar width 0.40, group width = 0.08 + 2 × (0.40 + 0.06) = 1.00, so each group fills
        // exactly one x unit and the 24 groups span 1 to 25.
        float groupSpace = 0.08f;
        float barSpace = 0.06f;
        barChart.getBarData().getGroupWidth(groupSpace, barSpace);

        barChart.getXAxis().setAxisMaximum(25f);
        // Grouping starts at x = 1, matching the axis minimum, so group i covers i to i + 1 and
        // ends at the axis maximum of 25.
        barChart.groupBars(0 + 1, groupSpace, barSpace);
        barChart.invalidate();

    }




}
