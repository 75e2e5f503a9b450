// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.utils;

/** Colour helpers. */
public class ColorTemplate {

    /** An opaque colour from "#RRGGBB" (of "#AARRGGBB" only the RGB part is used). */
    public static int rgb(String hex) {
        return 0xFF000000 | (int) Long.parseLong(hex.replace("#", ""), 16);
    }
}
