// Stand-in for the com.app.adprogressbarlib library (AdCircleProgress), written from this app's calls only.
package com.app.adprogressbarlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain view in the place of the library's circular progress; the app only looks it up. */
public class AdCircleProgress extends View {
    public AdCircleProgress(Context context) {
        super(context);
    }

    public AdCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
