/*
 * Builds the pages of a ViewPager, one per GraphMainModel, each showing the model's type as a
 * title above a two-line MPAndroidChart graph of received and sent values. instantiateItem
 * inflates a page and stores it in the view field, then iniViews binds the chart and title fields
 * from it. initGraph1 styles the chart and calls setData. setData gets its entries from
 * generateData1, which averages the rows returned by readData2Month. readData2Month always reads
 * list.get(0), so every page plots the same rows. The view, chart and title fields are overwritten
 * for each page, and minGraph and maxGraph keep accumulating across pages.
 */
package com.ralsator.thingzfirewall.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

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
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.Viewport;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.GraphChartModel;
import com.ralsator.thingzfirewall.model.GraphMainModel;
import com.ralsator.thingzfirewall.util.MyMarkerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GraphPagerAdapter extends PagerAdapter {
    private Context context;
    private List<GraphMainModel> list;
    /**
     * Holds the page inflated by the latest instantiateItem call. iniViews and the chart helpers
     * read it, so they must run before the next page is inflated.
     */
    private View view;
    private GraphView graph_View;
    private SimpleDateFormat dateFormat, hoursDateFormat = new SimpleDateFormat("h aa");
    private long minDateUnix, maxDateUnix;
    /**
     * Running extremes of the hourly averages. Starting at the infinities lets the first average
     * replace both. They are never reset, so they span every page this adapter builds.
     */
    private float maxGraph = Float.NEGATIVE_INFINITY, minGraph = Float.POSITIVE_INFINITY;
    private LineChart chart;
    private TextView TV_Graphtime;

    public GraphPagerAdapter(Context context, List<GraphMainModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * instantiateItem returns the inflated view itself as the page key, so an identity check is
     * enough. destroyItem relies on the same fact when it casts the key back to View.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != inflater) {
            view = inflater.inflate(R.layout.item_graph_pager, container, false);
            iniViews();
            TV_Graphtime.setText(list.get(position).getType());
            container.addView(view);
        }
        return view;
    }

    /**
     * Must run after view is assigned, because both lookups search it. dateFormat is built here
     * because generateData1, reached through initGraph1, parses the row times with it.
     */
    private void iniViews() {
        chart = view.findViewById(R.id.lineChart);
        TV_Graphtime = view.findViewById(R.id.TV_Graphtime);
        dateFormat = new SimpleDateFormat("dd/MM/yyy hh:mm:ss aa");
        if (graph_View != null) {
            Viewport viewport = graph_View.getViewport();
            viewport.setScrollable(true);
            viewport.setXAxisBoundsManual(true);
            viewport.setYAxisBoundsManual(true);
            viewport.setMinX(minDateUnix);
            viewport.setMaxX(maxDateUnix);
            viewport.setMinY(0);
            viewport.setMaxY(0);
        }
        initGraph1();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private void initGraph1() {
        chart.setBackgroundColor(Color.WHITE);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                chart.setTouchEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        chart.setTouchEnabled(true);
                        chart.highlightValues(null);
                    }
                }, 1500);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        chart.setDrawGridBackground(false);
        MyMarkerView mv = new MyMarkerView(context, R.layout.custom_marker_view, 1);
        mv.setChartView(chart);
        chart.setMarker(mv);
        chart.setDragEnabled(true);
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(false);
        chart.setPinchZoom(true);
        XAxis x = chart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setLabelCount(5, true);
        x.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // x values are epoch milliseconds, so the Number overload of format renders them
                // as clock time. For example, a bucket at 14:00 shows as "02:00 PM".
                return new SimpleDateFormat("hh:mm aa").format(value);
            }
        });
        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        // Pins the y axis floor at zero. The fill formatters in setData read this minimum back.
        leftAxis.setAxisMinimum(0f);
        chart.setDoubleTapToZoomEnabled(false);
        setData();
    }

    /**
     * When the chart already holds data, the two sets are updated in place. A freshly inflated
     * chart holds none, so pages built by instantiateItem create both sets. Set 1 plots averaged
     * received values and set 2 averaged sent values.
     */
    private void setData() {
        ArrayList<Entry> values1[] = generateData1();
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(values1[0]);
            set1.notifyDataSetChanged();
            LineDataSet set2 = (LineDataSet) chart.getData().getDataSetByIndex(1);
            set2.setValues(values1[1]);
            set2.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            LineDataSet set1, set2;
            set1 = new LineDataSet(values1[0], null);
            set1.setDrawIcons(false);
            set1.setColor(Color.parseColor("#048025"));
            set2 = new LineDataSet(values1[1], null);
            set2.setDrawIcons(false);
            set2.setColor(Color.parseColor("#FF0000FF"));
            // A dash with a zero-length gap draws as a continuous line.
            set1.enableDashedLine(10f, 0f, 0f);
            set2.enableDashedLine(10f, 0f, 0f);
            set1.setLineWidth(3f);
            set2.setLineWidth(3f);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);
            set2.setFormLineWidth(1f);
            set2.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set2.setFormSize(15.f);
            set1.setValueTextSize(9f);
            set2.setValueTextSize(9f);
            set1.enableDashedHighlightLine(10f, 5f, 0f);
            set2.enableDashedHighlightLine(10f, 5f, 0f);
            set1.setDrawCircles(false);
            set2.setDrawCircles(false);
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });
            set2.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });
            set1.setFillColor(Color.BLACK);
            set2.setFillColor(Color.BLACK);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            dataSets.add(set2);
            LineData data = new LineData(dataSets);
            // Per-point values and the legend are hidden; tapped values appear through the marker
            // instead.
            data.setDrawValues(false);
            data.setHighlightEnabled(true);
            chart.getLegend().setEnabled(false);
            chart.setData(data);
        }
    }

    /**
     * Returns two entry lists that share their x values: index 0 holds received and index 1 holds
     * sent, one point per hour group. It also sets minDateUnix and maxDateUnix to local midnight
     * today and tomorrow.
     */
    private ArrayList<Entry>[] generateData1() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyy");
        ArrayList<String[]> read = readData2Month();
        try {
            // The parsed string has no time of day, so the calendar lands on midnight. If parse
            // returns null, the calendar keeps the current time.
            Date date = dayFormat.parse(day + "/" + (month + 1) + "/" + year);
            Calendar calendar = Calendar.getInstance();
            if (date != null) {
                calendar.setTime(date);
            }
            minDateUnix = calendar.getTime().getTime();
            calendar.add(Calendar.DATE, 1);
            maxDateUnix = calendar.getTime().getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Average received/sent values over consecutive rows of the same hour
        int size1 = read.size(), s1 = 0;
        long last = 0;
        String h = "";
        int j = 0;
        float sum1 = 0, sum2 = 0;
        ArrayList<String[]> read_avg = new ArrayList<>();
        for (String[] strings : read) {
            // A group is flushed when totalHours differs from the previous row's; s1 > 0 skips the
            // first row, where h is still empty. For example, totalHours 1,1,2 with received
            // 10,20,30 flushes an average of 15 at the third row, and that row starts a new group.
            if (s1 > 0 && !h.equals(strings[3])) {
                read_avg.add(new String[]{String.valueOf(last), String.valueOf(sum1 / j), String.valueOf(sum2 / j)});
                minGraph = Math.min(sum2 / j, minGraph);
                minGraph = Math.min(sum1 / j, minGraph);
                maxGraph = Math.max(sum2 / j, maxGraph);
                maxGraph = Math.max(sum1 / j, maxGraph);
                // last is cleared here, so if the next row's time fails to parse, its group's x
                // stays 0.
                last = 0;
                j = 0;
                sum1 = 0;
                sum2 = 0;
            }
            try {
                Date d = dateFormat.parse(strings[0]);
                Calendar calendar = Calendar.getInstance();
                if (d != null) {
                    calendar.setTime(d);
                }
                // Truncates to the start of the hour, so a row at 2:37:15 PM lands on 2:00 PM. A
                // group's x is the truncated time of its last row.
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                last = calendar.getTime().getTime();
            } catch (Exception e) {
            }
            String[] str = {strings[1], strings[2], strings[3]};
            // "-" counts as zero, but it still raises j and so lowers the average. Column 3 is
            // normalized but never summed. Any other non-numeric value makes parseFloat throw out
            // of this method, since these lines sit outside the try.
            if (str[0].equals("-")) str[0] = "0";
            if (str[1].equals("-")) str[1] = "0";
            if (str[2].equals("-")) str[2] = "0";
            sum1 += Float.parseFloat(str[0]);
            sum2 += Float.parseFloat(str[1]);
            j++;
            s1++;
            // The last row has no successor to trigger the flush above, so its group is flushed
            // here. With no rows, neither flush runs and both lists come back empty.
            if (s1 == size1) {
                read_avg.add(new String[]{String.valueOf(last), String.valueOf(sum1 / j), String.valueOf(sum2 / j)});
                minGraph = Math.min(sum2 / j, minGraph);
                minGraph = Math.min(sum1 / j, minGraph);
                maxGraph = Math.max(sum2 / j, maxGraph);
                maxGraph = Math.max(sum1 / j, maxGraph);
            }
            h = strings[3];
        }
        ArrayList<Entry>[] values1 = new ArrayList[]{new ArrayList<Entry>(), new ArrayList<Entry>()};
        for (int i = 0; i < read_avg.size(); i++) {
            String[] str = read_avg.get(i);
            values1[0].add(new Entry(Float.parseFloat(str[0]), Float.parseFloat(str[1])));
            values1[1].add(new Entry(Float.parseFloat(str[0]), Float.parseFloat(str[2])));
        }
        return values1;
    }

    /**
     * Copies model rows into string arrays in list order.
     */
    private ArrayList<String[]> readData2Month() {
        ArrayList<String[]> list1 = new ArrayList<>();
        // Reads only the first model and at most its first 24 rows. Each row is {time, received,
        // send, totalHours}, the layout that generateData1 indexes.
        GraphMainModel model = list.get(0);
        int s = model.getGraphList().size();
        int size = s >= 24 ? 24 : s;
        for (int i = 0; i < size; i++) {
            GraphChartModel graphChartModel = model.getGraphList().get(i);
            list1.add(new String[]{graphChartModel.getTime(), graphChartModel.getReceived(), graphChartModel.getSend(), graphChartModel.getTotalHours()});
        }
        return list1;
    }
}
