// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** A list of entries with its colours. The label would name the set in the legend, which is not drawn. */
public abstract class DataSet<T extends Entry> implements IDataSet {

    private List<T> values;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private boolean drawValues = true;

    /**
     * The label is dropped here, whereas MPAndroidChart's data sets keep it and return it from
     * getLabel.
     */
    protected DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
    }

    @Override
    public List<T> getValues() { return values; }

    public void setValues(List<T> values) { this.values = values; }

    /** Nothing is cached (ranges are computed when drawn), so there is nothing to update. */
    public void notifyDataSetChanged() { }

    public void setColor(int color) { colors = new int[]{color}; }

    public void setColors(int... colors) { this.colors = colors; }

    public int getColor() { return colors[0]; }

    /** Colour of entry index, cycling through the colours. */
    public int getColor(int index) { return colors[index % colors.length]; }

    @Override
    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public boolean isDrawValuesEnabled() { return drawValues; }
}
