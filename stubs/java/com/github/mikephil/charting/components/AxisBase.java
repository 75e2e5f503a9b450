// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis: its range (from the data unless set), labels and grid lines. */
public abstract class AxisBase extends ComponentBase {

    private float min, max = 1f;
    private boolean customMin, customMax;
    private int labelCount = 6;
    private boolean forceLabelCount, centerLabels, avoidClipping, drawGridLines = true;
    private float granularity, spaceMax;
    protected float spaceTop;
    private ValueFormatter formatter = new ValueFormatter();
    private int gridColor = Color.LTGRAY;
    private DashPathEffect gridDash;

    public void setAxisMinimum(float min) {
        this.min = min;
        customMin = true;
    }

    public void setAxisMaximum(float max) {
        this.max = max;
        customMax = true;
    }

    /** The set minimum, else the data's (as of the last draw). */
    public float getAxisMinimum() { return min; }

    public float getAxisMaximum() { return max; }

    /** Extra room above the data's maximum, in axis units. */
    public void setSpaceMax(float space) { spaceMax = space; }

    /** Takes the data's range where no minimum or maximum was set. */
    public void calculate(float dataMin, float dataMax) {
        if (!customMin) {
            // The minimum is the data's own, with no room below it; MPAndroidChart's YAxis also
            // subtracts a bottom space, which is 10% of the range by default.
            min = dataMin;
        }
        if (!customMax) {
            max = dataMax + spaceMax + (dataMax - min) * spaceTop / 100f;
        }
        if (max <= min) {
            max = min + 1f;
        }
    }

    /** With force, the labels are spread evenly from min to max without rounding to the granularity. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabelCount = force;
    }

    public void setLabelCount(int count) { setLabelCount(count, false); }

    public void setGranularity(float granularity) { this.granularity = granularity; }

    /** Puts each label halfway between two label steps (e.g. under a group of bars). */
    public void setCenterAxisLabels(boolean enabled) { centerLabels = enabled; }

    /** Keeps the first and last labels inside the chart. */
    public void setAvoidFirstLastClipping(boolean enabled) { avoidClipping = enabled; }

    public boolean isAvoidFirstLastClippingEnabled() { return avoidClipping; }

    /** Values at which labels (and grid lines) are drawn. */
    public float[] getLabelValues() {
        // Labels here start at the minimum and step by the range over count minus 1;
        // MPAndroidChart instead rounds the step to a significant figure and puts labels at its
        // multiples.
        float step = (max - min) / Math.max(labelCount - 1, 1);
        if (!forceLabelCount && granularity > 0) {
            step = (float) Math.ceil(step / granularity) * granularity;
        }
        float first = centerLabels ? min + step / 2 : min;
        float[] values = new float[(int) Math.floor((max - first) / step + 1e-3) + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    public void setValueFormatter(ValueFormatter formatter) { this.formatter = formatter; }

    public String getLabel(float value) { return formatter.getFormattedValue(value); }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setGridColor(int color) { gridColor = color; }

    public int getGridColor() { return gridColor; }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() { return gridDash; }
}
