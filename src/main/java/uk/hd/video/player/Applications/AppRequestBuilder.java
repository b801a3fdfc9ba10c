/*
 * Glide request builder whose dontTransform and withPlaceholder settings are stored as
 * AppRequestOptions, so later chained calls still reach the app-specific option type.
 * AppRequestManager creates these builders in as(), and loadDrawable hands them back to callers.
 * Each setter returns this same builder, so calls can be chained.
 */
package uk.hd.video.player.Applications;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Both option setters first make sure requestOptions holds an AppRequestOptions, copying the current
 * requestOptions into a new one when getMutableOptions() returns another type.
 */
public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * The cast narrows the clone back to AppRequestBuilder, so a cloned request keeps the
     * app-specific setters.
     */
    @Override
    public final AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder)super.clone();
    }

    /**
     * After this call, requestOptions is always an AppRequestOptions with transformations turned
     * off.
     */
    public final AppRequestBuilder<TranscodeType> dontTransform() {
        if (this.getMutableOptions() instanceof AppRequestOptions) {
            this.requestOptions = ((AppRequestOptions)this.getMutableOptions()).dontTransform();
            return this;
        }
        this.requestOptions = new AppRequestOptions().applyOptions(this.requestOptions).dontTransform();
        return this;
    }

    /**
     * n is a drawable resource id that Glide shows while the load is pending; the result is stored
     * in requestOptions, as in dontTransform.
     */
    public final AppRequestBuilder<TranscodeType> withPlaceholder(int n) {
        if (this.getMutableOptions() instanceof AppRequestOptions) {
            this.requestOptions = ((AppRequestOptions)this.getMutableOptions()).placeholder(n);
            return this;
        }
        this.requestOptions = new AppRequestOptions().applyOptions(this.requestOptions).placeholder(n);
        return this;
    }

    /**
     * Package-private, so only code in this package, such as AppRequestManager.as, creates
     * builders.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
