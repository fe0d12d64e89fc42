/*
 * Stand-in for the SDK's core module (at.privatra.sdk.core), not the real module: written for this
 * project from the way its UI calls it.
 */
package at.privatra.sdk.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/** Sizes of the device's display, in pixels. */
public final class BCDisplayUtil {
    private BCDisplayUtil() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int DPI2PX(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The system's status_bar_height dimension; 0 when the system has none. */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The theme's action bar size (android:actionBarSize); 0 when the theme does not set it. */
    public static int getToolBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
