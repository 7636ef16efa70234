// Stand-in for the maker's SDK listener: told around a flip of the picture.
package com.vison.baselibrary.listeners;

public interface OnRevListener {
    void onStart();

    void onEnd();
}
