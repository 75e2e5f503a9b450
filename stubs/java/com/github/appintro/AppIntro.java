// Stand-in for the com.github.appintro library (AppIntro), written from this app's calls only.
package com.github.appintro;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added slides in a ViewPager above a bar with Skip, a dot per slide, and Next (Done on
 * the last slide); Skip and Done call onSkipPressed and onDonePressed with the current slide.
 */
public abstract class AppIntro extends AppCompatActivity {
    /** Fixed so that slide fragments restored after a re-creation find their pager again. */
    private static final int PAGER_ID = 0x0A770001;
    private final List<Fragment> slides = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedDotColor = Color.DKGRAY, dotColor = Color.LTGRAY;
    private ViewPager pager;
    private TextView skip, next, done;
    private View dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(PAGER_ID);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                update();
            }
        });
        dots = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                float r = 4 * getResources().getDisplayMetrics().density;
                float x = getWidth() / 2f - 3 * r * (slides.size() - 1);
                for (int i = 0; i < slides.size(); i++) {
                    paint.setColor(i == pager.getCurrentItem() ? selectedDotColor : dotColor);
                    canvas.drawCircle(x + 6 * r * i, getHeight() / 2f, r, paint);
                }
            }
        };
        skip = button("SKIP", v -> onSkipPressed(currentSlide()));
        next = button("NEXT", v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        done = button("DONE", v -> onDonePressed(currentSlide()));
        LinearLayout bar = new LinearLayout(this);
        bar.addView(skip);
        bar.addView(dots, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(next);
        bar.addView(done);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
        update();
    }

    private TextView button(String text, View.OnClickListener listener) {
        TextView button = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    /** Shows Done in place of Next on the last slide and redraws the dots. */
    private void update() {
        boolean last = pager.getCurrentItem() >= slides.size() - 1;
        next.setVisibility(last ? View.GONE : View.VISIBLE);
        done.setVisibility(last ? View.VISIBLE : View.GONE);
        dots.invalidate();
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        update();
    }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        selectedDotColor = selectedIndicatorColor;
        dotColor = unselectedIndicatorColor;
        dots.invalidate();
    }

    public void setColorDoneText(int color) {
        done.setTextColor(color);
    }

    /**
     * In this stub the color goes to the text of a NEXT label. In AppIntro, Next is an arrow
     * image, and this call tints it.
     */
    public void setNextArrowColor(int color) {
        next.setTextColor(color);
    }

    public void setColorSkipButton(int color) {
        skip.setTextColor(color);
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    protected void onDonePressed(Fragment currentFragment) {
    }
}
