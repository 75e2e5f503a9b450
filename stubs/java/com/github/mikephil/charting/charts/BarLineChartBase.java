// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** A chart on x and y axes: draws the grid, the axis labels and then the data (scaled to the left axis). */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    protected final RectF content = new RectF();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public void setGridBackgroundColor(int color) { gridBackgroundColor = color; }

    // Dragging and zooming are not offered by this stand-in, so these are ignored.

    public void setDragEnabled(boolean enabled) { }

    public void setScaleXEnabled(boolean enabled) { }

    public void setScaleYEnabled(boolean enabled) { }

    public void setPinchZoom(boolean enabled) { }

    public void setDoubleTapToZoomEnabled(boolean enabled) { }

    /** {xMin, xMax, yMin, yMax} that the axes take where they have no set range. */
    protected float[] getExtents() { return getData().getBounds(); }

    protected abstract void drawData(Canvas canvas);

    protected float px(float x) {
        return content.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    protected float py(float y) { return py(y, axisLeft); }

    private float py(float y, YAxis axis) {
        return content.bottom - (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * content.height();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float[] b = getExtents();
        xAxis.calculate(b[0], b[1]);
        axisLeft.calculate(b[2], b[3]);
        axisRight.calculate(b[2], b[3]);
        paint.setTextSize(dp(10));
        float pad = dp(8), textHeight = paint.getFontSpacing();
        boolean xTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        content.set(pad + labelWidth(axisLeft), pad + (xAxis.isEnabled() && xTop ? textHeight : 0),
                getWidth() - pad - labelWidth(axisRight), getHeight() - pad - (xAxis.isEnabled() && !xTop ? textHeight : 0));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        if (xAxis.isEnabled()) {
            for (float v : xAxis.getLabelValues()) {
                float x = px(v);
                drawGridLine(canvas, xAxis, x, content.top, x, content.bottom);
                String label = xAxis.getLabel(v);
                if (xAxis.isAvoidFirstLastClippingEnabled()) {
                    float half = paint.measureText(label) / 2;
                    x = Math.max(half, Math.min(x, getWidth() - half));
                }
                drawLabel(canvas, label, x, xTop ? content.top - dp(4) : content.bottom + textHeight, Paint.Align.CENTER);
            }
        }
        int saved = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restoreToCount(saved);
    }

    /** Picks the value whose point is nearest the touch. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        // The chosen value is the one whose marker point is nearest the touch in pixels.
        // MPAndroidChart's highlighter picks by nearest x value first.
        Highlight best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < getData().getDataSetCount(); i++) {
            for (Entry e : getData().getDataSetByIndex(i).getValues()) {
                Highlight h = new Highlight(e.getX(), e.getY(), i);
                float[] p = getMarkerPosition(h, e);
                double distance = Math.hypot(p[0] - x, p[1] - y);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = h;
                }
            }
        }
        return best;
    }

    private float labelWidth(YAxis axis) {
        float width = 0;
        if (axis.isEnabled()) {
            for (float v : axis.getLabelValues()) {
                width = Math.max(width, paint.measureText(axis.getLabel(v)) + dp(4));
            }
        }
        return width;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        for (float v : axis.getLabelValues()) {
            float y = py(v, axis);
            drawGridLine(canvas, axis, content.left, y, content.right, y);
            drawLabel(canvas, axis.getLabel(v), left ? content.left - dp(4) : content.right + dp(4),
                    y + paint.getTextSize() / 3, left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        }
    }

    private void drawGridLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        if (axis.isDrawGridLinesEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1) / 2);
            paint.setColor(axis.getGridColor());
            paint.setPathEffect(axis.getGridDashPathEffect());
            canvas.drawLine(x1, y1, x2, y2, paint);
            paint.setPathEffect(null);
        }
    }

    private void drawLabel(Canvas canvas, String text, float x, float y, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        // Labels are always dark gray in this stub, whatever the axis is given. MPAndroidChart
        // draws them in each axis's text color, which is black by default.
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
    }
}
