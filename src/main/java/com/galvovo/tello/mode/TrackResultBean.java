package com.galvovo.tello.mode;

/**
 * One tracker result: the target box {x, y, width, height} in frame pixels and the scale factor
 * current when it arrived.
 */
public class TrackResultBean {
    private float saleFactor;
    private int[] rect;

    public TrackResultBean(float saleFactor, int[] rect) {
        this.saleFactor = saleFactor;
        this.rect = rect;
    }

    public float getSaleFactor() {
        return saleFactor;
    }

    public int[] getRect() {
        return rect;
    }
}
