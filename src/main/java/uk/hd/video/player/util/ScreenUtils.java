package uk.hd.video.player.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenUtils {

    /**
     * The unit a screen size is given in.
     */
    public enum SizeUnit {
        PIXELS
    }

    /**
     * Which area a size is measured on: DISPLAY is the part apps draw in, without the navigation
     * bar.
     */
    public enum Dimension {
        DISPLAY
    }

    /**
     * With a density of 3, 5 dp gives 15 px.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Large and extra large screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isSmallScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * A navigation bar takes part of the whole screen, so the display apps draw in is smaller
     * than the screen.
     */
    public static boolean hasNavigationBar(Context context) {
        Point screen = getScreenSize(context);
        Point display = getDisplaySize(context);
        return screen.x > display.x || screen.y > display.y;
    }

    /**
     * A bar at the bottom takes height from the display; a bar at the side takes width.
     */
    public static boolean isNavigationBarAtBottom(Context context) {
        return getScreenSize(context).y > getDisplaySize(context).y;
    }

    /**
     * Returns 0 when the system defines no status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * Returns 0 when the system defines no navigation bar height.
     */
    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * The whole screen's width, navigation bar included.
     */
    public static int getScreenWidth(Context context, SizeUnit unit) {
        return getScreenSize(context).x;
    }

    /**
     * The whole screen's height, navigation bar included.
     */
    public static int getScreenHeight(Context context, SizeUnit unit) {
        return getScreenSize(context).y;
    }

    public static int getWidth(Context context, Dimension dimension) {
        return getDisplaySize(context).x;
    }

    public static int getHeight(Context context, Dimension dimension) {
        return getDisplaySize(context).y;
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Before API 17 the real size cannot be read, so the display size stands for it.
     */
    private static Point getScreenSize(Context context) {
        Point size = new Point();
        Display display = getDisplay(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        return size;
    }

    private static Point getDisplaySize(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return size;
    }

    private static Display getDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }
}
