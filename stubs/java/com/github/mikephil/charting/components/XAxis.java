// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.components;

/** The horizontal axis, with its labels at the top or the bottom. */
public class XAxis extends AxisBase {

    /**
     * MPAndroidChart's enum also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) { this.position = position; }

    public XAxisPosition getPosition() { return position; }
}
