/*
 * Static helpers that read screen metrics and platform resources from a Context, plus one-call
 * layout inflation. Every value is looked up in the Context's Resources on each call and nothing
 * is cached, so results follow the current configuration. Both system bar heights go through one
 * private lookup that resolves an android dimension by name.
 */
package lib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen sizes and system bar heights come from the resources, so they are valid before the
 * first layout.
 */
public final class ViewUtils {

    private ViewUtils() {
        // Throws even when the private constructor is reached by reflection, so no instance ever
        // exists.
        throw new UnsupportedOperationException("Don't init me");
    }

    public static View inflateView(Context context, ViewGroup parent, int layoutId, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutId, parent, attachToRoot);
    }

    /**
     * Screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float convertPixelToDp(float px, Context context) {
        // Divides by density, e.g. 300 px at density 2.0 gives 150 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 for an unknown name, and the id > 0 test keeps getBoolean from
        // being called with it.
        return id > 0 && resources.getBoolean(id);
    }

    // 0 when the platform has no such dimension.
    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
