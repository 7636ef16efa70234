// Stand-in for the maker's photo album settings: the locale the album writes its dates in.
package com.photoalbum.entity;

import java.util.Locale;

public class Setting {
    private static final Setting instance = new Setting();
    private Locale locale = Locale.getDefault();

    public static Setting getInstance() {
        return instance;
    }

    public Setting locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public Locale getLocale() {
        return locale;
    }
}
