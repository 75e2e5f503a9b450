// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A view that draws its data, selects the value nearest a tap (telling the listeners and showing
 * the marker there) and reports gestures. Animations are not played: the chart just redraws.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The description and the legend are kept so that callers can configure them, but this stub
     * never draws either. MPAndroidChart draws both by default.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private T data;
    private boolean touchEnabled = true, highlightPerTap = true;
    private OnChartValueSelectedListener selectionListener;
    private OnChartGestureListener gestureListener;
    private MarkerView marker;
    private Highlight highlight;
    private ChartGesture gesture = ChartGesture.NONE;
    private float downX, downY;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() { return data; }

    /** Shows new data and clears the selection. */
    public void setData(T data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public void notifyDataSetChanged() { invalidate(); }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { selectionListener = listener; }

    public void setOnChartGestureListener(OnChartGestureListener listener) { gestureListener = listener; }

    public void setMarker(MarkerView marker) { this.marker = marker; }

    public void animateXY(int durationMillisX, int durationMillisY) { invalidate(); }

    public void animateY(int durationMillis) { invalidate(); }

    public void animateY(int durationMillis, Easing.EasingFunction easing) { invalidate(); }

    /** Selects the value (refreshing the marker) without telling the listener; null clears the selection. */
    public void highlightValue(Highlight h) {
        Entry e = h == null || data == null ? null : getEntryForHighlight(h);
        highlight = e == null ? null : h;
        if (e != null && marker != null) {
            marker.refreshContent(e, h);
        }
        invalidate();
    }

    /** Selects the first highlight given; null or none clears the selection. */
    public void highlightValues(Highlight[] highlights) {
        highlightValue(highlights == null || highlights.length == 0 ? null : highlights[0]);
    }

    protected Highlight getHighlight() { return highlight; }

    protected float dp(float value) { return value * getResources().getDisplayMetrics().density; }

    /** The selectable value nearest the touch point, or null when there is none. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** The pixel point of a selected value, where the marker is drawn. */
    protected abstract float[] getMarkerPosition(Highlight h, Entry e);

    protected abstract void drawChart(Canvas canvas);

    /** The entry of the highlight's data set nearest its x, or null. */
    protected Entry getEntryForHighlight(Highlight h) {
        if (h.getDataSetIndex() < 0 || h.getDataSetIndex() >= data.getDataSetCount()) {
            return null;
        }
        Entry best = null;
        for (Entry e : data.getDataSetByIndex(h.getDataSetIndex()).getValues()) {
            if (best == null || Math.abs(e.getX() - h.getX()) < Math.abs(best.getX() - h.getX())) {
                best = e;
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing. MPAndroidChart draws a "No chart data available."
        // message instead.
        if (data == null) {
            return;
        }
        drawChart(canvas);
        Entry e = highlight == null ? null : getEntryForHighlight(highlight);
        if (e != null && marker != null) {
            float[] p = getMarkerPosition(highlight, e);
            marker.draw(canvas, p[0], p[1]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                gesture = ChartGesture.NONE;
                if (gestureListener != null) {
                    gestureListener.onChartGestureStart(event, gesture);
                }
                break;
            // Only a drag or a single tap is ever reported here. MPAndroidChart also reports long
            // presses, double taps, flings and pinch zooms.
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX, dy = event.getY() - downY;
                if (gesture == ChartGesture.NONE
                        && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    gesture = ChartGesture.DRAG;
                }
                if (gesture == ChartGesture.DRAG && gestureListener != null) {
                    gestureListener.onChartTranslate(event, dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gesture == ChartGesture.NONE && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    gesture = ChartGesture.SINGLE_TAP;
                    if (gestureListener != null) {
                        gestureListener.onChartSingleTapped(event);
                    }
                    if (highlightPerTap && data.isHighlightEnabled()) {
                        selectAt(event.getX(), event.getY());
                    }
                }
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, gesture);
                }
                break;
        }
        return true;
    }

    private void selectAt(float x, float y) {
        // Every tap selects the nearest value, even when it is already selected. In
        // MPAndroidChart, tapping the value that is already highlighted clears the selection and
        // calls onNothingSelected.
        Highlight h = getHighlightByTouchPoint(x, y);
        highlightValue(h);
        if (selectionListener == null) {
            return;
        }
        if (highlight == null) {
            selectionListener.onNothingSelected();
        } else {
            selectionListener.onValueSelected(getEntryForHighlight(h), h);
        }
    }
}
