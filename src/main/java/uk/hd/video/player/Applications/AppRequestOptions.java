/*
 * RequestOptions subclass whose apply, placeholder, dontTransform and clone methods return
 * AppRequestOptions, so chained calls keep the subclass type. AppRequestBuilder and
 * AppRequestManager copy plain options into it through applyOptions.
 */
package uk.hd.video.player.Applications;

import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Overridden so that calls made through the RequestOptions type also go through applyOptions
     * and its cast.
     */
    @Override
    public final RequestOptions apply(RequestOptions requestOptions) {
        return this.applyOptions(requestOptions);
    }

    public final AppRequestOptions applyOptions(RequestOptions requestOptions) {
        return (AppRequestOptions)super.apply(requestOptions);
    }

    public final AppRequestOptions placeholder(int n) {
        return (AppRequestOptions)super.placeholder(n);
    }

    public final AppRequestOptions dontTransform() {
        return (AppRequestOptions)super.dontTransform();
    }

    @Override
    public final AppRequestOptions clone() {
        return (AppRequestOptions)super.clone();
    }
}
