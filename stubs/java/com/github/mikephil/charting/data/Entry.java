// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.data;

/** One point of a data set. */
public class Entry {

    /**
     * Unlike MPAndroidChart's Entry, x has no setter.
     */
    private final float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public void setY(float y) { this.y = y; }
}
