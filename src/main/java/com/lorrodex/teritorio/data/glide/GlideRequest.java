/*
 * Request builder whose chained calls stay typed as GlideRequest, with option shortcuts that edit
 * this builder's options in place. Load, transition, apply and clone forward to RequestBuilder and
 * cast the result. Each shortcut takes the builder's options as a GlideOptions, converting them
 * first if needed, applies one setting, and stores the result back in requestOptions before
 * returning this builder. The constructor is package-private, so instances can only be created
 * from within this package.
 */
package com.lorrodex.teritorio.data.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Request builder whose option shortcuts keep the request options as {@link GlideOptions}.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private: code outside this package cannot construct a builder directly.
     */
    GlideRequest(Glide glide, RequestManager requestManager,
                 Class<TranscodeType> transcodeClass,
                 Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * This cast, and the ones in apply, clone and the load overloads, assume the inherited method
     * returns this builder or another GlideRequest. Any other runtime class would throw
     * ClassCastException.
     */
    @Override
    public GlideRequest<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transition) {
        return (GlideRequest<TranscodeType>) super.transition(transition);
    }

    @Override
    public GlideRequest<TranscodeType> apply(RequestOptions o) {
        return (GlideRequest<TranscodeType>) super.apply(o);
    }

    /**
     * If the mutable options are already a GlideOptions, they are edited directly. Otherwise a new
     * GlideOptions is filled from requestOptions through apply. Either way the setting is applied
     * and the result is written back to requestOptions, which keeps the stored options as
     * GlideOptions for later shortcuts. The other shortcuts below follow this same
     * convert-then-set step.
     */
    public GlideRequest<TranscodeType> placeholder(int i) {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).placeholder(i);
        return this;
    }

    public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions))
                .diskCacheStrategy(diskCacheStrategy);
        return this;
    }


    public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation) {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions))
                .transform(transformation);
        return this;

    }

    public GlideRequest<TranscodeType> useAnimationPool(boolean animationPool) {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions))
                .useAnimationPool(animationPool);
        return this;

    }


    @SuppressWarnings("unchecked")
    public GlideRequest<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions))
                .transforms(transformations);
        return this;

    }

    public GlideRequest<TranscodeType> error(int i) {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).error(i);
        return this;
    }

    public GlideRequest<TranscodeType> timeout(int i) {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).timeout(i);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> load(File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @Override
    public GlideRequest<TranscodeType> load(Object o) {
        return (GlideRequest<TranscodeType>) super.load(o);
    }

    @Override
    public GlideRequest<TranscodeType> load(String s) {
        return (GlideRequest<TranscodeType>) super.load(s);
    }

    /**
     * centerCrop, centerInside, fitCenter and circleCrop each go through the same conversion
     * before the GlideOptions setter runs.
     */
    public GlideRequest<TranscodeType> centerCrop() {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).centerCrop();
        return this;
    }

    public GlideRequest<TranscodeType> centerInside() {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).centerInside();
        return this;
    }

    public GlideRequest<TranscodeType> optionalCenterCrop() {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).optionalCenterCrop();
        return this;
    }

    /**
     * GlideOptions has no fallback override, so this calls the inherited RequestOptions setter,
     * and its result is typed RequestOptions.
     */
    public GlideRequest<TranscodeType> fallback(int i) {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).fallback(i);
        return this;
    }

    public GlideRequest<TranscodeType> fitCenter() {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).fitCenter();
        return this;
    }

    public GlideRequest<TranscodeType> circleCrop() {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).circleCrop();
        return this;
    }

    public GlideRequest<TranscodeType> dontAnimate() {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).dontAnimate();
        return this;
    }

    public GlideRequest<TranscodeType> dontTransform() {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).dontTransform();
        return this;
    }

    /**
     * Passing true makes this request bypass the memory cache.
     */
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).skipMemoryCache(skip);
        return this;
    }
}
