// Stand-in for the com.nightonke.jellytogglebutton library (JellyToggleButton), written from this app's calls only.
package com.nightonke.jellytogglebutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two-state toggle: a track in the theme's colorPrimary with a white thumb over the left side
 * (unchecked) or the right side (checked). The side texts come from the layout's android:textOff
 * (left) and android:textOn (right). A tap runs the click listeners, then moves the thumb and
 * reports LEFT_TO_RIGHT or RIGHT_TO_LEFT; setChecked moves it without a report.
 */
public class JellyToggleButton extends View {
    /** Told when a tap changes the side. */
    public interface OnStateChangeListener {
        void onStateChange(float process, State state, JellyToggleButton jtb);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CharSequence leftText, rightText;
    private final int trackColor;
    private int leftTextColor = Color.BLACK, rightTextColor = Color.WHITE, duration = 300;
    private boolean checked;
    private float process;
    private ValueAnimator animator;
    private OnStateChangeListener listener;

    public JellyToggleButton(Context context) {
        this(context, null);
    }

    public JellyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ascending attribute ids, as obtainStyledAttributes needs
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.textOn, android.R.attr.textOff, android.R.attr.colorPrimary});
        rightText = a.getText(0) == null ? "" : a.getText(0);
        leftText = a.getText(1) == null ? "" : a.getText(1);
        trackColor = a.getColor(2, Color.DKGRAY);
        a.recycle();
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
        }
        if (!isAttachedToWindow()) {
            process = checked ? 1 : 0;
            return;
        }
        animator = ValueAnimator.ofFloat(process, checked ? 1 : 0).setDuration(duration);
        animator.addUpdateListener(animation -> {
            process = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLeftTextColor(int color) {
        leftTextColor = color;
        invalidate();
    }

    public void setRightTextColor(int color) {
        rightTextColor = color;
        invalidate();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        setChecked(!checked);
        if (listener != null) {
            // Called once per tap with process 0 or 1 here; the library calls it on each frame of
            // the move with the running process, and it also reports State.LEFT or State.RIGHT.
            listener.onStateChange(checked ? 1 : 0, checked ? State.LEFT_TO_RIGHT : State.RIGHT_TO_LEFT, this);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float pad = paint.getTextSize();
        float side = Math.max(paint.measureText(leftText.toString()), paint.measureText(rightText.toString())) + 2 * pad;
        setMeasuredDimension(resolveSize((int) (2 * side), widthMeasureSpec), resolveSize((int) (3 * pad), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), inset = h / 10;
        paint.setColor(trackColor);
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        float x = inset + process * w / 2;
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(x, inset, x + w / 2 - 2 * inset, h - inset, h / 2, h / 2, paint);
        float y = h / 2 - (paint.descent() + paint.ascent()) / 2;
        paint.setColor(leftTextColor);
        canvas.drawText(leftText.toString(), w / 4, y, paint);
        paint.setColor(rightTextColor);
        canvas.drawText(rightText.toString(), 3 * w / 4, y, paint);
    }
}
