// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Entries drawn as one polyline. */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /**
     * Defaults to 1, where MPAndroidChart's line data sets default to 2.5.
     */
    private float lineWidth = 1f;
    private DashPathEffect dash;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /**
     * No clamping is done here; MPAndroidChart limits the width to 0 through 10.
     */
    public void setLineWidth(float width) { lineWidth = width; }

    @Override
    public float getLineWidth() { return lineWidth; }

    /** A space of 0 gives a solid line. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    @Override
    public DashPathEffect getDashPathEffect() { return dash; }

    // Icons, circles, value texts, fills, highlight lines and legend forms are not drawn by this
    // stand-in (the app turns circles and values off and never turns fills on), so these are ignored.

    public void setDrawIcons(boolean enabled) { }

    public void setDrawCircles(boolean enabled) { }

    public void setDrawCircleHole(boolean enabled) { }

    public void setCircleColor(int color) { }

    public void setCircleHoleColor(int color) { }

    public void setCircleHoleRadius(float radius) { }

    public void setValueTextSize(float size) { }

    public void setFillFormatter(IFillFormatter formatter) { }

    public void setFillColor(int color) { }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) { }

    public void setFormLineWidth(float width) { }

    public void setFormLineDashEffect(DashPathEffect effect) { }

    public void setFormSize(float size) { }
}
