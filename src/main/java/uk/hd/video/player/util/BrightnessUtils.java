package uk.hd.video.player.util;

import android.app.Activity;
import android.view.WindowManager;

public final class BrightnessUtils {

    /**
     * Percent runs from 0 to 100 and is stored on the window as a fraction: 40 gives 0.4. Only
     * this activity's window changes, not the system setting.
     */
    public static void setBrightness(Activity activity, float percent){
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = percent / 100f;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Returns the window's brightness from 0 to 1. A value of 0 or less means the window has none
     * of its own and follows the system.
     */
    public static float getBrightness(Activity activity){
        return activity.getWindow().getAttributes().screenBrightness;
    }
}
