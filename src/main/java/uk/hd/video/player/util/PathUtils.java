/*
 * Cuts the last path segment: "/sdcard/Movies/a.mp4" gives "/sdcard/Movies", a path with no
 * separator comes back unchanged, and null gives an empty string.
 */
package uk.hd.video.player.util;

import java.io.File;

public final class PathUtils {

    public static String getParentPath(String path){
        if(path == null)
            return "";

        int position = path.lastIndexOf(File.separator);
        return position != -1 ? path.substring(0, position) : path;
    }
}
