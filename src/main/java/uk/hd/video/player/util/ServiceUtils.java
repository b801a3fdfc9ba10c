/*
 * Checks whether a given service class appears among the running services the ActivityManager
 * reports.
 */
package uk.hd.video.player.util;

import android.app.ActivityManager;
import android.content.Context;

public final class ServiceUtils {

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(manager == null)
            return false;

        // Integer.MAX_VALUE asks for every running service. The match is on the fully qualified
        // class name, ignoring case.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equalsIgnoreCase(service.service.getClassName()))
                return true;
        }

        return false;
    }
}
