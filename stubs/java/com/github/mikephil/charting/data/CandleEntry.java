// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.data;

/** An entry spanning a high and a low; its y is their middle. */
public class CandleEntry extends Entry {

    private final float high;

    /**
     * MPAndroidChart's CandleEntry also takes open and close values.
     */
    public CandleEntry(float x, float high, float low) {
        super(x, (high + low) / 2f);
        this.high = high;
    }

    public float getHigh() { return high; }
}
