// Stand-in for the maker's SDK listener: told when a photo has been saved.
package com.vison.baselibrary.listeners;

public interface OnPhotographListener {
    void onSuccess();
}
