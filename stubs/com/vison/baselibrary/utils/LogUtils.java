// Stand-in for the maker's SDK logger: joins its arguments and writes them to android.util.Log.
package com.vison.baselibrary.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void i(Object... objects) {
        if (showLog) Log.i(TAG, join(objects));
    }

    public static void e(Object... objects) {
        if (showLog) Log.e(TAG, join(objects));
    }

    private static String join(Object... objects) {
        StringBuilder builder = new StringBuilder();
        for (Object object : objects) {
            builder.append(object).append(' ');
        }
        return builder.toString().trim();
    }
}
