// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Draws bars centred on their x, or, once groupBars was called, the n-th entries of all data sets
 * side by side in the n-th group.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean grouped;
    private float groupFromX, groupSpace, barSpace;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getBarData() { return getData(); }

    /** Bar shadows are not drawn by this stand-in. */
    public void setDrawBarShadow(boolean enabled) { }

    /** Groups start at fromX, each getGroupWidth(groupSpace, barSpace) wide. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // Only the drawing positions change here: entries keep their x values, and any number of
        // data sets is accepted. MPAndroidChart's groupBars moves each entry's x to the left edge
        // of its group and throws when the data holds fewer than two data sets.
        grouped = true;
        groupFromX = fromX;
        this.groupSpace = groupSpace;
        this.barSpace = barSpace;
        invalidate();
    }

    /** Left and right x of the bar for entry j of data set i. */
    private float[] barSpan(int i, int j, Entry e) {
        float width = getData().getBarWidth();
        if (!grouped) {
            return new float[]{e.getX() - width / 2, e.getX() + width / 2};
        }
        float left = groupFromX + j * getData().getGroupWidth(groupSpace, barSpace)
                + groupSpace / 2 + i * (width + barSpace) + barSpace / 2;
        return new float[]{left, left + width};
    }

    @Override
    protected float[] getExtents() {
        float[] b = super.getExtents();
        b[0] = Float.MAX_VALUE;
        b[1] = -Float.MAX_VALUE;
        for (int i = 0; i < getData().getDataSetCount(); i++) {
            List<BarEntry> values = getData().getDataSetByIndex(i).getValues();
            for (int j = 0; j < values.size(); j++) {
                float[] span = barSpan(i, j, values.get(j));
                b[0] = Math.min(b[0], span[0]);
                b[1] = Math.max(b[1], span[1]);
            }
        }
        if (b[0] > b[1]) {
            b[0] = 0;
            b[1] = 1;
        }
        b[2] = Math.min(b[2], 0);
        b[3] = Math.max(b[3], 0);
        return b;
    }

    @Override
    protected void drawData(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < getData().getDataSetCount(); i++) {
            BarDataSet set = getData().getDataSetByIndex(i);
            List<BarEntry> values = set.getValues();
            for (int j = 0; j < values.size(); j++) {
                float[] span = barSpan(i, j, values.get(j));
                float y = values.get(j).getY();
                paint.setColor(set.getColor(j));
                canvas.drawRect(px(span[0]), py(Math.max(y, 0)), px(span[1]), py(Math.min(y, 0)), paint);
            }
        }
    }

    /** The top centre of the bar. */
    @Override
    protected float[] getMarkerPosition(Highlight h, Entry e) {
        int j = getData().getDataSetByIndex(h.getDataSetIndex()).getValues().indexOf(e);
        float[] span = barSpan(h.getDataSetIndex(), j, e);
        return new float[]{px((span[0] + span[1]) / 2), py(e.getY())};
    }
}
