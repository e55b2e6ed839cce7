/*
 * Glide's RequestManager with its return types narrowed so that each request it starts is a
 * GlideRequest. as() is the factory: it builds a GlideRequest bound to this manager. The
 * superclass routes asBitmap, asGif, asDrawable, the load overloads, download and asFile through
 * as(), which is why the casts here hold. Default options pass through setRequestOptions, which
 * stores them as GlideOptions.
 */
package com.velbetro.sayhi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Passes this manager in as the RequestManager, so requests built here belong to it. glide
        // and context are fields inherited from RequestManager.
        return new GlideRequest<ResourceType>(this.glide, this, resourceClass, this.context);
    }

    /**
     * Holds this manager's monitor while the defaults change, the same lock as the other
     * synchronized method. applyDefaultRequestOptions merges into the current defaults, whereas
     * setDefaultRequestOptions replaces them outright.
     */
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    public synchronized GlideRequests setDefaultRequestOptions(RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * The listener is called for every request this manager starts, on top of any listeners
     * attached to each request.
     */
    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> requestListener) {
        return (GlideRequests) super.addDefaultRequestListener(requestListener);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest) super.asBitmap();
    }

    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest) super.asGif();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.asDrawable();
    }

    /**
     * Each untyped load goes through asDrawable, so results default to Drawable. Call asBitmap or
     * asGif first to get another result type.
     */
    @Override
    public GlideRequest<Drawable> load(Bitmap bitmap) {
        return (GlideRequest) super.load(bitmap);
    }

    @Override
    public GlideRequest<Drawable> load(Drawable drawable) {
        return (GlideRequest) super.load(drawable);
    }

    @Override
    public GlideRequest<Drawable> load(String str) {
        return (GlideRequest) super.load(str);
    }

    @Override
    public GlideRequest<Drawable> load(Uri uri) {
        return (GlideRequest) super.load(uri);
    }

    @Override
    public GlideRequest<Drawable> load(File file) {
        return (GlideRequest) super.load(file);
    }

    @Override
    public GlideRequest<Drawable> load(Integer resourceId) {
        return (GlideRequest) super.load(resourceId);
    }

    @Override
    @Deprecated
    public GlideRequest<Drawable> load(URL url) {
        return (GlideRequest) super.load(url);
    }

    @Override
    public GlideRequest<Drawable> load(byte[] bytes) {
        return (GlideRequest) super.load(bytes);
    }

    @Override
    public GlideRequest<Drawable> load(Object model) {
        return (GlideRequest) super.load(model);
    }

    /**
     * These produce File-typed requests that fetch the source into the disk cache rather than
     * decoding it for display.
     */
    @Override
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest) super.downloadOnly();
    }

    @Override
    public GlideRequest<File> download(Object model) {
        return (GlideRequest) super.download(model);
    }

    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest) super.asFile();
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Options that are already GlideOptions are stored as given. Anything else is applied onto
        // a new GlideOptions, so the stored defaults always have that type. For example, a plain
        // RequestOptions with centerCrop becomes a GlideOptions carrying centerCrop.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }
}
