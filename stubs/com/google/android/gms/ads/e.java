// Stand-in for the Google Mobile Ads ad size: a width and height in dp; m is the standard banner.
package com.google.android.gms.ads;

final public class e {
    public static final e m = new e(320, 50);

    private final int width;
    private final int height;

    public e(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
