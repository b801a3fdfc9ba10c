/*
 * Formats millisecond durations and timestamps, and tells whether the current hour counts as
 * daytime.
 */
package uk.hd.video.player.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public final class TimeUtils {

    public static String formatDuration(long totalDuration){
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Milliseconds are truncated to whole seconds. 3725000 gives 3725, split into 1 h, 2 min
        // and 5 s and printed "1:02:05"; 65000 has no hours and prints "01:05".
        totalDuration = totalDuration / 1000;

        long seconds = totalDuration % 60;
        long minutes = (totalDuration / 60) % 60;
        long hours = totalDuration / 3600;


        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d",
                hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public static String formatDateTime(long timeStamp){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy hh:mm:ss a", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        return dateFormat.format(cal.getTime());
    }

    public static boolean isDaytime(){
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // True for hours 7 through 17 in the device time zone; hours 6 and 18 count as night.
        return currentHour > 6 && currentHour < 18;
    }
}
