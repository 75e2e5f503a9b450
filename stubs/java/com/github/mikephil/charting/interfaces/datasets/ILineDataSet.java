// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

/** What a line chart reads from a line data set to draw it. */
public interface ILineDataSet extends IDataSet {

    int getColor();

    /** Width in dp. */
    float getLineWidth();

    /** Dash pattern of the line, or null for a solid line. */
    DashPathEffect getDashPathEffect();
}
