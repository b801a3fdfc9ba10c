package uk.hd.video.player.util;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public final class DrawableUtils {

    /**
     * Callers must use the returned drawable, which comes from DrawableCompat.wrap, rather than the one passed in.
     */
    public static Drawable tint(Drawable drawable, int color){
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);

        return wrapped;
    }
}
