// Stand-in for the com.arindicatorview library (ARIndicatorView), written from this app's calls only.
package com.arindicatorview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, the selected one in the theme's colorPrimary. Once attached to a ViewPager it
 * follows the pager's page, and setSelectedPosition turns the pager to that page.
 */
public class ARIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final float dot;
    private int count, selected;
    private ViewPager pager;
    private final ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selected = position;
            invalidate();
        }
    };

    public ARIndicatorView(Context context) {
        this(context, null);
    }

    public ARIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        selectedColor = a.getColor(0, Color.DKGRAY);
        a.recycle();
        dot = 8 * getResources().getDisplayMetrics().density;
    }

    public void attachTo(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(listener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(listener);
        selected = pager.getCurrentItem();
        invalidate();
    }

    public void setNumberOfIndicators(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelectedPosition(int position) {
        selected = position;
        invalidate();
        if (pager != null && pager.getAdapter() != null && position < pager.getAdapter().getCount()) {
            pager.setCurrentItem(position, false);
        }
    }

    public int getSelectedPosition() {
        return selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (dot * Math.max(0, 2 * count - 1)), widthMeasureSpec),
                resolveSize((int) dot, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = (getWidth() - dot * (2 * count - 1)) / 2 + dot / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? selectedColor : Color.LTGRAY);
            canvas.drawCircle(start + 2 * dot * i, getHeight() / 2f, dot / 2, paint);
        }
    }
}
