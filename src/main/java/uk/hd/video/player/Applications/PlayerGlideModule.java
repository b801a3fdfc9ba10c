/*
 * Glide app module that configures the GlideBuilder when Glide is set up; applyOptions changes the
 * log level and nothing else.
 */
package uk.hd.video.player.Applications;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

public final class PlayerGlideModule extends AppGlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Glide logs only errors.
        builder.setLogLevel(Log.ERROR);
    }
}
