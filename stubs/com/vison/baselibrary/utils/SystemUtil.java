// Stand-in for the maker's SDK device helper.
package com.vison.baselibrary.utils;

import android.os.Build;

public class SystemUtil {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
