/*
 * Glide request manager that hands out AppRequestBuilder instances and keeps its default options
 * as AppRequestOptions. The as method builds the builders, and load(Object) goes through
 * loadDrawable, which casts the builder that super.load returns. setRequestOptions converts any
 * plain RequestOptions before handing it to the parent.
 */
package uk.hd.video.player.Applications;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestManager extends RequestManager {
    /**
     * Casts the result of super.load to AppRequestBuilder, and load(Object) below routes here.
     */
    public final AppRequestBuilder<Drawable> loadDrawable(Object object) {
        return (AppRequestBuilder)super.load(object);
    }

    /**
     * Options that are already AppRequestOptions pass through unchanged; any other options are
     * first copied into a fresh AppRequestOptions with applyOptions.
     */
    @Override
    protected final void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
            return;
        }
        super.setRequestOptions(new AppRequestOptions().applyOptions(requestOptions));
    }
    /**
     * Each call returns a new AppRequestBuilder for class_, whatever type the caller asked for;
     * the Drawable type argument is only nominal.
     */
    @Override
    public final RequestBuilder as(Class class_) {
        return new AppRequestBuilder<Drawable>(this.glide, this, class_, this.context);
    }
    /**
     * Overridden so that the plain load entry point returns the same subclass builder as
     * loadDrawable.
     */
    @Override
    public final RequestBuilder load(Object object) {
        return this.loadDrawable(object);
    }

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
