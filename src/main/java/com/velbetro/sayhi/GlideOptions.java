package com.velbetro.sayhi;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions typed for this app, the kind GlideRequests keeps as its default options.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * Copies the set values of o onto these options (or onto a clone when auto-clone is on),
     * still typed as GlideOptions.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideOptions apply(@NonNull BaseRequestOptions<?> o) {
        // The cast holds because apply returns these options or a clone of them, and either keeps
        // the GlideOptions class.
        return (GlideOptions) super.apply(o);
    }
}
