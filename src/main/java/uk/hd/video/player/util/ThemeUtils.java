/*
 * Reads values from the calling activity's current theme.
 */
package uk.hd.video.player.util;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import uk.hd.video.player.R;

public final class ThemeUtils {

    public static int resolveThemeAttribute(Activity activity, int attrId) {
        final TypedValue typedValue = new TypedValue();

        // With resolveRefs true, an attribute that points at another resource is followed to its
        // final value, so data holds, for example, a color int. An unresolved attribute leaves
        // data at 0.
        activity.getTheme().resolveAttribute(attrId, typedValue, true);

        return typedValue.data;
    }

    public static Drawable getSelectedItemDrawable(Activity activity, int attrId) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{ R.attr.bkSelectedItem});
        int id = a.getResourceId(0, 0);
        // The id is copied out before recycling, since a TypedArray must not be read after
        // recycle.
        a.recycle();
        return activity.getResources().getDrawable(id);
    }
}
