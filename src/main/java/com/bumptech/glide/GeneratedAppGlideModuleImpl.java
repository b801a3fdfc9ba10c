/*
 * Hooks the app's PlayerGlideModule into Glide. Option setup, component registration and the
 * manifest parsing flag are each passed straight to one PlayerGlideModule built with this object,
 * and the request manager factory makes every request manager an AppRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import uk.hd.video.player.Applications.AppRequestManager;
import uk.hd.video.player.Applications.PlayerGlideModule;

/**
 * What Glide's annotation processor generates for the app's module: Glide finds this class by name
 * and builds every request manager through it, so Glide.with(..) returns an AppRequestManager.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * The one module instance that every delegating method forwards to.
     */
    private final PlayerGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new PlayerGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Whatever the module answers decides whether Glide also reads modules declared in the
        // manifest.
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set excludes no other module from registration.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // A new factory is returned on each call, and each build passes Glide's arguments
        // unchanged to AppRequestManager's constructor.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                return new AppRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
