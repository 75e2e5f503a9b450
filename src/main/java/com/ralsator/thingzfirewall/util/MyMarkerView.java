/*
 * Shows a chart marker that labels the highlighted value in megabytes and sits centred above the
 * touched point. The caseVal passed to the constructor decides the behaviour: 1 binds the text
 * view and writes the label on each refresh, 2 does only the base refresh, and any other value
 * leaves caseVal at 0, so refreshContent does nothing.
 */
package com.ralsator.thingzfirewall.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.ralsator.thingzfirewall.R;

@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    int caseVal;

    public MyMarkerView(Context context, int layoutResource, int caseVal) {
        super(context, layoutResource);

        // this markerview only displays a textview

        switch (caseVal) {
            case 1:
                tvContent = findViewById(R.id.tvContent);
                this.caseVal = caseVal;
                break;
            case 2:
                break;
            default:
                return;
        }
        this.caseVal = caseVal;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        switch (caseVal) {
            case 1:
                if (e instanceof CandleEntry) {
                    CandleEntry ce = (CandleEntry) e;
                    // Candle entries show their high value, formatted with zero decimal digits and
                    // thousands separators. Other entries use the float's default text, so 12.5f
                    // gives "12.5 MB".
                    tvContent.setText(Utils.formatNumber(ce.getHigh(), 0, true) + " MB");
                } else {
                    tvContent.setText(e.getY() + " MB");
                }
                super.refreshContent(e, highlight);
                break;
            case 2:
                super.refreshContent(e, highlight);
                break;
        }
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its full height, so its bottom centre
        // lands on the point; a 200×80 view gets the offset (-100, -80).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
