// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** What chart data reads from any data set. */
public interface IDataSet {

    List<? extends Entry> getValues();

    void setDrawValues(boolean enabled);
}
