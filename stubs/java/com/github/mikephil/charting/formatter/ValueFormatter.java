// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.Utils;

/** Turns values into label text; subclasses override what they need. */
public class ValueFormatter {

    /** Axis labels and values; by default one decimal with thousands separators. */
    public String getFormattedValue(float value) {
        // MPAndroidChart's base ValueFormatter returns String.valueOf(value) here instead.
        return Utils.formatNumber(value, 1, true);
    }

    /** Text of a pie slice's value (a percentage when the chart uses percent values). */
    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(value);
    }
}
