// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Draws the slices over maxAngle degrees, clockwise from rotationAngle (0 = 3 o'clock), with an
 * optional hole and centre text. Each slice shows its value (or percentage) and label.
 */
public class PieChart extends Chart<PieData> {

    private final RectF oval = new RectF();
    private boolean usePercentValues, drawHole = true, drawCenterText = true;
    private CharSequence centerText;
    private float centerTextSize = 12f, centerTextOffsetX, centerTextOffsetY;
    private int holeColor = Color.WHITE, transparentCircleColor = Color.WHITE, transparentCircleAlpha = 100;
    private float holeRadius = 50f, transparentCircleRadius = 55f;
    private float maxAngle = 360f, rotationAngle = 270f;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Slices then show their share of the total, in percent. */
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

    public void setCenterText(CharSequence text) { centerText = text; }

    /** In dp. */
    public void setCenterTextSize(float size) { centerTextSize = size; }

    /** In dp. */
    public void setCenterTextOffset(float x, float y) {
        centerTextOffsetX = x;
        centerTextOffsetY = y;
    }

    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }

    public void setHoleColor(int color) { holeColor = color; }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) { holeRadius = percent; }

    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }

    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }

    /** In percent of the radius. */
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }

    /** Turning the pie by touch is not offered by this stand-in, so this is ignored. */
    public void setRotationEnabled(boolean enabled) { }

    public void setMaxAngle(float degrees) { maxAngle = degrees; }

    public void setRotationAngle(float degrees) { rotationAngle = degrees; }

    public void setEntryLabelColor(int color) { entryLabelColor = color; }

    /** In dp. */
    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; }

    private List<PieEntry> entries() { return getData().getDataSetByIndex(0).getValues(); }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - dp(getData().getDataSetByIndex(0).getSelectionShift() + 4);
    }

    private float sweep(int k) {
        float total = 0;
        for (PieEntry e : entries()) {
            total += e.getY();
        }
        return total > 0 ? entries().get(k).getY() / total * maxAngle : 0;
    }

    private float startAngle(int k) {
        float angle = rotationAngle;
        for (int i = 0; i < k; i++) {
            angle += sweep(i);
        }
        return angle;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = getData().getDataSetByIndex(0);
        List<PieEntry> values = set.getValues();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        if (r <= 0) {
            return;
        }
        Highlight h = getHighlight();
        float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / r);
        paint.setStyle(Paint.Style.FILL);
        for (int k = 0; k < values.size(); k++) {
            float rr = r + (h != null && (int) h.getX() == k ? dp(set.getSelectionShift()) : 0);
            oval.set(cx - rr, cy - rr, cx + rr, cy + rr);
            paint.setColor(set.getColor(k));
            canvas.drawArc(oval, startAngle(k) + gap / 2, Math.max(sweep(k) - gap, 0), true, paint);
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * holeRadius / 100, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        float total = 0;
        for (PieEntry e : values) {
            total += e.getY();
        }
        float labelRadius = drawHole ? r * (1 + holeRadius / 100) / 2 : r * 0.6f;
        for (int k = 0; k < values.size() && total > 0; k++) {
            double mid = Math.toRadians(startAngle(k) + sweep(k) / 2);
            float x = cx + labelRadius * (float) Math.cos(mid), y = cy + labelRadius * (float) Math.sin(mid);
            PieEntry e = values.get(k);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(getData().getValueTextColor());
                paint.setTextSize(dp(getData().getValueTextSize()));
                float value = usePercentValues ? e.getY() / total * 100 : e.getY();
                canvas.drawText(getData().getValueFormatter().getPieLabel(value, e), x, y, paint);
                y += paint.getFontSpacing();
            }
            if (e.getLabel() != null) {
                paint.setColor(entryLabelColor);
                paint.setTextSize(dp(entryLabelTextSize));
                canvas.drawText(e.getLabel(), x, y, paint);
            }
        }
        if (drawCenterText && centerText != null) {
            // The centre text here is always black, and lines break only at newline characters;
            // MPAndroidChart's PieChart has a setter for this colour and wraps the text to fit the
            // hole.
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(centerTextSize));
            String[] lines = centerText.toString().split("\n");
            float y = cy + dp(centerTextOffsetY) - (lines.length - 1) * paint.getFontSpacing() / 2;
            for (String line : lines) {
                canvas.drawText(line, cx + dp(centerTextOffsetX), y, paint);
                y += paint.getFontSpacing();
            }
        }
    }

    /** The slice under the touch (not in the hole), its x being the slice index. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f, r = radius();
        double distance = Math.hypot(dx, dy);
        if (distance > r || (drawHole && distance < r * holeRadius / 100)) {
            return null;
        }
        double angle = ((Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle) % 360 + 360) % 360;
        float start = 0;
        for (int k = 0; k < entries().size(); k++) {
            start += sweep(k);
            if (angle < start) {
                return new Highlight(k, entries().get(k).getY(), 0);
            }
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        int k = (int) h.getX();
        return k >= 0 && k < entries().size() ? entries().get(k) : null;
    }

    /** The middle of the slice's outer edge. */
    @Override
    protected float[] getMarkerPosition(Highlight h, Entry e) {
        int k = (int) h.getX();
        double mid = Math.toRadians(startAngle(k) + sweep(k) / 2);
        // The marker sits on the slice's outer edge, whereas MPAndroidChart's PieChart moves it
        // inward, to the middle of the ring when there is a hole.
        float r = radius();
        return new float[]{getWidth() / 2f + r * (float) Math.cos(mid), getHeight() / 2f + r * (float) Math.sin(mid)};
    }
}
