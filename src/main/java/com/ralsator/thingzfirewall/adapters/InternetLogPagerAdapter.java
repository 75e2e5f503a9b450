/*
 * Builds view pager pages that each show a title and a horizontal status timeline drawn as an
 * MPAndroidChart line chart. Each instantiateItem call inflates a page, and iniViews resets the
 * per-page lists and binds the chart. initGraph1 then styles the axes and calls setData. setData
 * draws on generateData1, which takes the first model's (time, status) rows from readData2Month,
 * collapses repeated statuses with noConsecutiveDups mode 2 and parses each time into seconds. It
 * builds one coloured two-point segment per pair of adjacent rows. The view, chart and dataSets
 * fields are overwritten on every call, so they describe the most recently created page, and the
 * static chart is shared by every adapter instance.
 */
package com.ralsator.thingzfirewall.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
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
import com.jjoe64.graphview.GraphView;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.InternetLogChartModel;
import com.ralsator.thingzfirewall.model.InternetLogMainModel;
import com.ralsator.thingzfirewall.util.MyMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InternetLogPagerAdapter extends PagerAdapter {

    private List<InternetLogMainModel> list;
    private Context context;
    private View view;

    private SimpleDateFormat dateFormat, hoursDateFormat = new SimpleDateFormat("h aa");
    private float maxGraph = Float.NEGATIVE_INFINITY, minGraph = Float.POSITIVE_INFINITY;
    private long maxDateUnix, minDateUnix;
    private GraphView graph_View;
    private TextView TV_Graphtime;


    /**
     * One LineDataSet per timeline segment, recreated in iniViews so segments from an earlier page
     * never pile into a new chart.
     */
    ArrayList<ILineDataSet> dataSets;

    public InternetLogPagerAdapter(Context context, List<InternetLogMainModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // If no inflater is available, nothing is added to the container and whatever view an
        // earlier call left in the field is returned.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            view = inflater.inflate(R.layout.item_internet_log_graph_pager, container, false);
            // Must run after inflation, because iniViews and initGraph1 look up children of the
            // view field.
            iniViews();

            // The title follows the page position, while the chart data is always read from the
            // first model in readData2Month.
            TV_Graphtime.setText(list.get(position).getType());

            container.addView(view);

        }
        return view;
    }

    private void iniViews() {
        dataSets = new ArrayList<>();
        RV_data = new ArrayList<>();
        chart = view.findViewById(R.id.chart1);
        TV_Graphtime = view.findViewById(R.id.TV_Graphtime);
        dateFormat=new SimpleDateFormat("dd/MM/yyy hh:mm:ss aa");
        initGraph1();
    }

    /**
     * Static, so it holds the chart of the last page built by any instance; highlightChart and the
     * fill formatter both act on it.
     */
    private static LineChart chart;

    /**
     * Finds the segment whose first entry starts at the given x and highlights that dataset index.
     * Example: segments starting at 100 and 160 with an entry x of 160 give Highlight(160, y, 1).
     * If no segment starts there, slot 0 stays null and null is passed to the chart.
     */
    public static void highlightChart(Entry entry1) {

        Highlight[] highlights;
        highlights = new Highlight[chart.getData().getDataSets().size()];
        for (int i = 0; i < chart.getData().getDataSets().size(); i++) {

            if (((LineDataSet) chart.getData().getDataSets().get(i)).getValues().get(0).getX() == entry1.getX()) {
                highlights[0] = new Highlight(entry1.getX(), entry1.getY(), i);
                break;
            }
        }
        chart.highlightValue(highlights[0]);
    }


    private ArrayList<String[]> RV_data;

    /**
     * Configures the chart before setData so that axis limits and formatters are in place when the
     * data is attached.
     */
    private void initGraph1() {
        chart = view.findViewById(R.id.chart1);

        chart.setBackgroundColor(Color.WHITE);
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setGridBackgroundColor(Color.GREEN);

        MyMarkerView mMarker = new MyMarkerView(context, R.layout.pin_marker_view, 2);
        mMarker.setChartView(chart); // For bounds control
        chart.setMarker(mMarker);

        chart.setDragEnabled(true);
        chart.setScaleXEnabled(true);
        // Only horizontal zoom is allowed, because the y range is pinned to 0..1 below.
        chart.setScaleYEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Any value the user selects is cleared at once, so taps do not leave a highlight
                // on the chart.
                chart.highlightValues(null);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        XAxis xl = chart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setGridColor(Color.GRAY);
        // Forcing the count gives exactly four evenly spaced labels, whatever the zoom level.
        xl.setLabelCount(4,true);

        xl.setAvoidFirstLastClipping(true);
        xl.enableGridDashedLine(10, 10, 0);

        xl.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                SimpleDateFormat sdf
                        = new SimpleDateFormat("hh:mm aa");

                // X values are seconds, so multiplying by 1000 gives the milliseconds that
                // DateFormat expects; format accepts a Number and uses its long value. Example:
                // 52200 becomes 52,200,000 ms, which prints 02:30 PM in UTC.
                return sdf.format(value * 1000);
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setGridColor(Color.GRAY);
        leftAxis.setLabelCount(1);
        // Every segment lies at y = 0 (see createChartDataSet), so a fixed 0..1 range with blank
        // labels shows only coloured bars.
        leftAxis.setAxisMaximum(1);
        leftAxis.setAxisMinimum(0);
        leftAxis.setSpaceMax(0);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        setData();
    }

    /**
     * Pairs row i with row i+1: the segment runs from row i's time to row i+1's time and takes row
     * i's status. Example: (100,1),(160,0),(200,0) gives a green segment 100..160 and a red one
     * 160..200. Fewer than two rows yields an empty LineData.
     */
    private void setData() {

        ArrayList<Entry> dataChart = new ArrayList<>();

        ArrayList<Long[][]> data = generateData1();

        for (int i = 0; i < data.size() - 1; i++) {
            Long[][] prevDataSet;
            Long[][] currentDataSet;
            try {
                prevDataSet = data.get(i);
                currentDataSet = data.get(i + 1);

                dataChart.add(new Entry(prevDataSet[0][0], (prevDataSet[0][1]).longValue()));
                // The end point reuses the previous row's status so both points of a segment share
                // one value and one colour.
                dataChart.add(new Entry(currentDataSet[0][0], (prevDataSet[0][1]).longValue()));

                dataSets.add(createChartDataSet(dataChart,prevDataSet[0][1].intValue()));
                dataChart = new ArrayList<>();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LineData lineData = new LineData(dataSets);
        chart.setData(lineData);
    }

    /**
     * Each output element is a 1x2 array {seconds, status}. The try wraps the whole loop, so a bad
     * time or status ends parsing there, and only the rows before it are returned.
     */
    private ArrayList<Long[][]> generateData1() {
        ArrayList<Long[][]> Data = new ArrayList<>();
        ArrayList<String[]> dateData;

        dateData = readData2Month();
        dateData = noConsecutiveDups(dateData, 2);

        // The pattern holds only a time of day, so the parsed date falls on 1 January 1970 in the
        // default time zone. Seconds are therefore offsets within that day: "02:30:00 PM" in UTC
        // gives 52200.
        SimpleDateFormat tempDate = new SimpleDateFormat("hh:mm:ss aa");

        try {

            for (int i = 0; i < dateData.size(); i++) {
                String[] stat = dateData.get(i);
                Date date;

                date = tempDate.parse(stat[0]);

                long UnixTime = date.getTime() / 1000;

                // The status string must parse as a long; a value other than 1 is drawn red later.
                Data.add(new Long[][]{{UnixTime, Long.parseLong(stat[1])}});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Data;
    }

    /**
     * Copies (time, status) pairs from the first model's graph list in order, whatever page is
     * being built; the list must hold at least one model.
     */
    private ArrayList<String[]> readData2Month() {
        ArrayList<String[]> dateData = new ArrayList<>();

        InternetLogMainModel dataModel = list.get(0);
        int position = dataModel.getGraphList().size();

        for (int i = 0; i < position; i++) {
            InternetLogChartModel chartModel = dataModel.getGraphList().get(i);
            dateData.add(new String[]{chartModel.getTime(), chartModel.getStatus()});
        }

        return dateData;
    }


    /**
     * Sets every entry's y to 0 so that all segments share one baseline, then colours the set by
     * status: 1 is green and anything else is red.
     */
    private ILineDataSet createChartDataSet(ArrayList<Entry> tempArrayList, int val) {
        for(int i=0;i<tempArrayList.size();i++){
            tempArrayList.get(i).setY(0);
        }

        LineDataSet set1 = new LineDataSet(tempArrayList, "Dataset");
        set1.setDrawCircleHole(false);
        set1.setDrawCircles(false);

        if (val == 1) {
            set1.setColor(Color.parseColor("#00FF00"));
        }else {
            set1.setCircleColor(Color.RED);
            set1.setCircleHoleColor(Color.RED);
            set1.setCircleHoleRadius(2f);
            set1.setColor(Color.parseColor("#FF0000"));
        }


        set1.setDrawIcons(false);


        // The 10-unit width makes each two-point line read as a solid bar on the timeline.
        set1.setLineWidth(10f);
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15.f);
        set1.setValueTextSize(9f);
        set1.setDrawValues(false);

        set1.enableDashedHighlightLine(10f, 5f, 0f);

        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {

                // Fills down to the left axis minimum, which initGraph1 sets to 0.
                return chart.getAxisLeft().getAxisMinimum();
            }
        });
        return set1;
    }


    public void destroyItem(@NonNull ViewGroup view, int position, Object object) {
        // The object is the page view that instantiateItem returned, so it can be removed
        // directly.
        view.removeView((View) object);

    }

    /**
     * @param dupRemoveData : Arraylist with list of string and dates state   {{date, state} , {date, state}, {date, state}}
     * @param val           : 1) removes all the Xnext == Xpresent  2) removes other than first value && last value
     */
    public static ArrayList<String[]> noConsecutiveDups(ArrayList<String[]> dupRemoveData, int val) {
        String[] currentVal, nextVal;
        ArrayList<String[]> destination = new ArrayList<>();

        // An empty input gives an empty result. Any mode other than 1 or 2 returns only the first
        // row.
        if (dupRemoveData.isEmpty()) {
            return destination;
        }
        destination.add(dupRemoveData.get(0));

        // Mode 1 keeps every row whose status differs from the row just before it. Example:
        // statuses 1,1,0,0,1 keep rows 0, 2 and 4.
        switch (val) {
            case 1:
                for (int i = 1; i < dupRemoveData.size(); i++) {

                    currentVal = dupRemoveData.get(i - 1);
                    nextVal = dupRemoveData.get(i);

                    if (!currentVal[1].equals(nextVal[1])) {

                        destination.add(dupRemoveData.get(i));
                    }
                }
                break;

            case 2:
                int i;
                // Mode 2 makes the same test for rows 1..n-2 only.
                for (i = 1; i < dupRemoveData.size() - 1; i++) {

                    currentVal = dupRemoveData.get(i - 1);
                    nextVal = dupRemoveData.get(i);
                    if (!currentVal[1].equals(nextVal[1])) {

                        destination.add(dupRemoveData.get(i));
                    }
                }
                // The last row is kept even when its status repeats, so setData has an end time
                // for the final segment. Example: 1,1,0,0 keeps rows 0, 2 and 3. A single-row
                // input comes back holding that row twice.
                destination.add(dupRemoveData.get(dupRemoveData.size() - 1));

                break;
        }

        return destination;
    }
}
