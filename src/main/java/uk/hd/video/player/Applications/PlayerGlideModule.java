package uk.hd.video.player.Applications;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

public final class PlayerGlideModule extends AppGlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Level 6 is Log.ERROR, so Glide logs only errors.
        builder.setLogLevel(6);
    }
}
