// Stand-in for the maker's SDK vertical trim: a TrimView standing upright, up at the top.
package com.vison.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalTrimView extends TrimView {

    public VerticalTrimView(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }
}
