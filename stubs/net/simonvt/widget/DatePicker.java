package net.simonvt.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for SimonVT's android-datepicker backport (not on any registry): on the API levels run
 * here the platform DatePicker it backports does the work.
 */
public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context) {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
