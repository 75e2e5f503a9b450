// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.components;

/** A vertical axis (left or right). */
public class YAxis extends AxisBase {

    public YAxis() {
        spaceTop = 10f;
    }

    /** Room above the data's maximum, in percent of the range. */
    public void setSpaceTop(float percent) { spaceTop = percent; }
}
