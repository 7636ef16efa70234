// Stand-in for the maker's SDK view helper: a disabled control is dimmed.
package com.vison.baselibrary.utils;

import android.view.View;

public class ViewUtils {

    public static void setEnabledByAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
