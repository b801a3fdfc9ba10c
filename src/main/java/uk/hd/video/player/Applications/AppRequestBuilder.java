package uk.hd.video.player.Applications;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Both option setters first make sure b holds an AppRequestOptions, copying the current b into a
 * new one when a() returns another type.
 */
public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    @Override
    public final Object clone() {
        return (AppRequestBuilder)super.b();
    }

    public final AppRequestBuilder<TranscodeType> dontTransform() {
        // Only an AppRequestOptions can be changed in place. Any other options object is first
        // copied into a fresh one.
        if (this.a() instanceof AppRequestOptions) {
            this.b = ((AppRequestOptions)this.a()).dontTransform();
            return this;
        }
        this.b = new AppRequestOptions().applyOptions(this.b).dontTransform();
        return this;
    }

    /**
     * Uses the same conversion as dontTransform before setting the placeholder.
     */
    public final AppRequestBuilder<TranscodeType> withPlaceholder(int n) {
        if (this.a() instanceof AppRequestOptions) {
            this.b = ((AppRequestOptions)this.a()).placeholder(n);
            return this;
        }
        this.b = new AppRequestOptions().applyOptions(this.b).placeholder(n);
        return this;
    }

    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
