// Stand-in for the maker's SDK app helper: whether the app is built debuggable.
package com.vison.baselibrary.utils;

import android.content.pm.ApplicationInfo;

import com.vison.baselibrary.base.BaseApplication;

public class AppUtils {

    public static boolean isDebug() {
        return (BaseApplication.getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
