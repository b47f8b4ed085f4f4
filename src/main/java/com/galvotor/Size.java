package com.galvotor;

import android.content.Context;

/**
 * A banner size in pixels. A Size copied from null is 0x0.
 */
public class Size {

    private final int mWidth;
    private final int mHeight;

    public Size(int widthInPixels, int heightInPixels) {
        mWidth = widthInPixels;
        mHeight = heightInPixels;
    }

    public Size(Size size) {
        this(size == null ? 0 : size.mWidth, size == null ? 0 : size.mHeight);
    }

    public int getWidthInPixels(Context context) {
        return mWidth;
    }

    public int getHeightInPixels(Context context) {
        return mHeight;
    }
}
