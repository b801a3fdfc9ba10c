/*
 * Turns a byte count into text with 1024-based units.
 */
package uk.hd.video.player.util;

import java.util.Locale;

public final class FormatUtils {

    public static String formatSize(long size, boolean useHumanUnits) {
        if (size < 1024)
            return size + " B";

        // For 1536 the log ratio is about 1.06, so u is 1 and the result is "1.5 KB"; charAt(u -
        // 1) maps 1 to K.
        int u = (int) (Math.log(size) / Math.log(1024));
        String mUnits = "KMGTPE";
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, u), mUnits.charAt(u - 1) + "");
    }
}
