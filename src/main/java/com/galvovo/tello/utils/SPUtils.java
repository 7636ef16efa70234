/*
 * Wraps the private "tello" preferences file. Show-help reads true until something stores false,
 * and apply makes a write visible to reads at once while it reaches disk in the background.
 */
package com.galvovo.tello.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings.
 */
public class SPUtils {
    private static final String KEY_SHOW_HELP = "show_help";
    private SharedPreferences sharedPreferences;

    public SPUtils(Context context) {
        sharedPreferences = context.getSharedPreferences("tello", Context.MODE_PRIVATE);
    }

    //启动时是否显示帮助
    public boolean isShowHelp() {
        return sharedPreferences.getBoolean(KEY_SHOW_HELP, true);
    }

    public void setShowHelp(boolean showHelp) {
        sharedPreferences.edit().putBoolean(KEY_SHOW_HELP, showHelp).apply();
    }
}
