// Stand-in for the maker's SDK screen helper: the display size in pixels.
package com.vison.baselibrary.utils;

import android.content.Context;

public class ScreenUtils {

    public static int getPxWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPxHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
