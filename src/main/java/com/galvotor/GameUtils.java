/*
 * Static helpers for placing ad views. They compute offsets and gravity from a position code,
 * convert dp to pixels with the system display density, and set a PopupWindow's layout type
 * through reflection.
 */
package com.galvotor;

import android.content.res.Resources;
import android.view.Gravity;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

public class GameUtils {

    /**
     * Find appropriate position for ad render.
     */
    private static final int POSITION_TOP = 0;
    private static final int POSITION_BOTTOM = 1;

    public static int getHorizontalOffsetForPositionCode(final int position,
                                                         final int adSizeInPixels, final int anchorSizeInPixels) {
        switch (position) {
            case POSITION_TOP:
            case POSITION_BOTTOM:
            default:
                // All codes center the ad. An anchor 1080 wide and an ad 600 wide give 240; 1081
                // also gives 240 because integer division truncates; an ad wider than the anchor
                // gives a negative offset.
                return (anchorSizeInPixels - adSizeInPixels) / 2;
        }
    }

    public static int getVerticalOffsetForPositionCode(final int position,
                                                       final int adSizeInPixels, final int anchorSizeInPixels) {
        // Code 0 returns the negated anchor size; every other code returns the negated ad size.
        switch (position) {
            case POSITION_TOP:
                return -anchorSizeInPixels;
            case POSITION_BOTTOM:
                return -adSizeInPixels;
            default:
                return -adSizeInPixels;
        }
    }

    /**
     * 获取View距离屏幕边缘的位置（FrameLayout）
     */
    public static int getLayoutGravityForPositionCode(final int position) {
        // Only codes 0 and 1 map to a gravity; any other code throws IllegalArgumentException.
        switch (position) {
            case POSITION_TOP:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case POSITION_BOTTOM:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            default:
                throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
        }
    }

    public static float convertDpToPixel(float dp){
        // Uses the system Resources, not an activity's, so the density is the default display's:
        // 50 dp at density 2.75 gives 137.5.
        Resources r = Resources.getSystem();
        return (dp * (r.getDisplayMetrics().density));
    }

    /**
     * Applies layout type to popup window.
     */
    public static void setPopUpWindowLayoutType(final PopupWindow popupWindow,
                                                  final int popUpWindowTypeValue) {
        // Looks the method up by name through reflection; any failure to find, open or invoke it
        // is ignored, and the popup keeps its current type.
        try {
            final Method method = PopupWindow.class.getDeclaredMethod("setWindowLayoutType",
                    int.class);
            method.setAccessible(true);
            method.invoke(popupWindow, popUpWindowTypeValue);
        } catch (Exception e) {
            // pass silently when reflecting check fails
        }
    }

}
