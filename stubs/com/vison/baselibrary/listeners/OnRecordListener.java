// Stand-in for the maker's SDK listener: told when a recording starts and stops.
package com.vison.baselibrary.listeners;

public interface OnRecordListener {
    void onStart();

    void onStop();
}
