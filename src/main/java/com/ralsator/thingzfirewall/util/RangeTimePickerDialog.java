/*
 * Subclass that passes every argument to TimePickerDialog unchanged and adds no behaviour.
 */
package com.ralsator.thingzfirewall.util;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker dialog the schedule screens open; it behaves as TimePickerDialog.
 */
public class RangeTimePickerDialog extends TimePickerDialog {

    public RangeTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }
}
