// Stand-in for the maker's SDK media sizes: the pixel size a photo or recording is scaled to.
package com.vison.baselibrary.model;

public enum MediaPixel {
    P_2K(2560, 1440), P_1080(1920, 1080);

    public final int width;
    public final int height;

    MediaPixel(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
