// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Draws each data set as a polyline in its colour, width and dash. */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LineData getLineData() { return getData(); }

    @Override
    protected void drawData(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        // Only the polyline is drawn, whereas MPAndroidChart's LineChart also draws circles, value
        // texts and fills when they are turned on.
        for (ILineDataSet set : getData().getDataSets()) {
            List<? extends Entry> values = set.getValues();
            path.reset();
            for (int i = 0; i < values.size(); i++) {
                float x = px(values.get(i).getX()), y = py(values.get(i).getY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(path, paint);
        }
        paint.setPathEffect(null);
    }

    @Override
    protected float[] getMarkerPosition(Highlight h, Entry e) {
        return new float[]{px(e.getX()), py(e.getY())};
    }
}
