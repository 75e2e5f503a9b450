// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.listener;

/** Names the gestures a chart reports to its OnChartGestureListener. */
public abstract class ChartTouchListener {

    /**
     * Only three gestures here; MPAndroidChart's ChartGesture also has X_ZOOM, Y_ZOOM, PINCH_ZOOM,
     * ROTATE, DOUBLE_TAP, LONG_PRESS and FLING.
     */
    public enum ChartGesture { NONE, DRAG, SINGLE_TAP }
}
