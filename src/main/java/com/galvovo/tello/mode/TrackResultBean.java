package com.galvovo.tello.mode;

/**
 * One tracker result: the target box {x, y, width, height} in frame pixels and the scale factor
 * current when it arrived.
 */
public class TrackResultBean {
    private float scaleFactor;
    private int[] rect;

    public TrackResultBean(float scaleFactor, int[] rect) {
        this.scaleFactor = scaleFactor;
        this.rect = rect;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public int[] getRect() {
        return rect;
    }
}
