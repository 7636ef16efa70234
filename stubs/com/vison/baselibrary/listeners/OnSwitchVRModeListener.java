// Stand-in for the maker's SDK listener: told when split (VR) view opens or closes.
package com.vison.baselibrary.listeners;

public interface OnSwitchVRModeListener {
    void onOpen();

    void onClose();
}
