// Stands in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
package com.github.mikephil.charting.components;

/** The chart's description text; only its flag is kept (this stand-in draws no description). */
public class Description extends ComponentBase {
}
