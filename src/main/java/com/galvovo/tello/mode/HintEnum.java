package com.galvovo.tello.mode;

/**
 * Which flight mode the hint's cancel button ends.
 */
public enum HintEnum {
    LONG_DISTANCE, SURROUND
}
