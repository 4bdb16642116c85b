/*
 * Request options subclass that narrows the return type of the chained setters, so a chain started
 * on a GlideOptions can keep calling GlideOptions methods without casting. Every override passes
 * its arguments straight to RequestOptions and casts the result back. GlideRequest and
 * GlideRequests turn plain options into this type with new GlideOptions().apply(...).
 */
package com.lorrodex.teritorio.data.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls keep returning {@link GlideOptions}.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    /**
     * Each cast in this class assumes the inherited setter hands back an object whose runtime
     * class is GlideOptions, such as this instance. A result of any other class would throw
     * ClassCastException.
     */
    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @Override
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    public GlideOptions placeholder(int i) {
        return (GlideOptions) super.placeholder(i);
    }


    @Override
    public GlideOptions error(int i) {
        return (GlideOptions) super.error(i);
    }


    @Override
    public GlideOptions timeout(int i) {
        return (GlideOptions) super.timeout(i);
    }

    @Override
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @Override
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    /**
     * The cast relies on the copy keeping the runtime class of the original.
     */
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    /**
     * The type parameter ties the value's type to the option's type, so a mismatched value fails
     * at compile time.
     */
    @Override
    public <T> GlideOptions set(Option<T> option, T value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions transform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    /**
     * Copies the settings of the given options into this instance. The convert-on-demand code in
     * GlideRequest and GlideRequests starts from an empty GlideOptions and calls this to carry
     * over existing settings.
     */
    @Override
    public GlideOptions apply(RequestOptions o) {
        return (GlideOptions) super.apply(o);
    }

    @SafeVarargs
    @Override
    public final GlideOptions transforms(Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transforms(transformations);
    }

    @Override
    public GlideOptions signature(com.bumptech.glide.load.Key key) {
        return (GlideOptions) super.signature(key);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GlideOptions decode(Class<?> decodeType) {
        return (GlideOptions) super.decode(decodeType);
    }

    @Override
    public GlideOptions skipMemoryCache(boolean enabled) {
        return (GlideOptions) super.skipMemoryCache(enabled);
    }

    @Override
    public GlideOptions useAnimationPool(boolean enabled) {
        return (GlideOptions) super.useAnimationPool(enabled);
    }

}
