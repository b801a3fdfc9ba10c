package uk.hd.video.player.util;

import android.os.Build;

public final class DeviceCapabilities {

    /**
     * True on API 23 and later, where runtime permissions and the write-settings check exist.
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True on API 21 and later, where the window's status bar color can be set.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The platform's media style and lock screen visibility exist from API 21.
     */
    public static boolean supportsMediaStyle() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
