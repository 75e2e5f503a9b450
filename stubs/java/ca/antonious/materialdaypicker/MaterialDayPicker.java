// Stand-in for the ca.antonious.materialdaypicker library (MaterialDayPicker), written from this app's calls only.
package ca.antonious.materialdaypicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Seven day toggles, Monday to Sunday, drawn as letters in circles (selected ones filled with the
 * theme's colorPrimary); tapping a day toggles it.
 */
public class MaterialDayPicker extends View {
    /** The days, in the order they are shown. */
    public enum Weekday {
        MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
    }

    private final boolean[] selected = new boolean[7];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final float density;

    public MaterialDayPicker(Context context) {
        this(context, null);
    }

    public MaterialDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        selectedColor = a.getColor(0, Color.DKGRAY);
        a.recycle();
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public List<Weekday> getSelectedDays() {
        List<Weekday> days = new ArrayList<>();
        for (Weekday day : Weekday.values()) {
            if (selected[day.ordinal()]) {
                days.add(day);
            }
        }
        return days;
    }

    public boolean isSelected(Weekday day) {
        return selected[day.ordinal()];
    }

    public void selectDay(Weekday day) {
        selected[day.ordinal()] = true;
        invalidate();
    }

    public void selectAllDays() {
        Arrays.fill(selected, true);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cell = (int) (44 * density);
        setMeasuredDimension(resolveSize(7 * cell, widthMeasureSpec), resolveSize(cell, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int day = Math.min(6, Math.max(0, (int) (event.getX() * 7 / getWidth())));
            selected[day] = !selected[day];
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f, radius = Math.min(cell, getHeight()) / 2 - 2 * density;
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        for (Weekday day : Weekday.values()) {
            float x = cell * day.ordinal() + cell / 2;
            boolean on = selected[day.ordinal()];
            paint.setColor(on ? selectedColor : Color.LTGRAY);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
            paint.setColor(on ? Color.WHITE : Color.DKGRAY);
            canvas.drawText(day.name().substring(0, 1), x, y, paint);
        }
    }
}
