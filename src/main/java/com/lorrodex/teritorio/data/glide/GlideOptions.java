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
     * Each override here only narrows the return type so that chained calls stay GlideOptions. The
     * casts rely on the inherited methods returning an instance of this class.
     */
    @Override
    public GlideOptions f() {
        return (GlideOptions) super.f();
    }

    @Override
    public GlideOptions g() {
        return (GlideOptions) super.g();
    }

    @Override
    public GlideOptions h() {
        return (GlideOptions) super.h();
    }

    @Override
    public GlideOptions i() {
        return (GlideOptions) super.i();
    }

    @Override
    public GlideOptions j() {
        return (GlideOptions) super.j();
    }

    @Override
    public GlideOptions k() {
        return (GlideOptions) super.k();
    }

    @Override
    public GlideOptions a(int i) {
        return (GlideOptions) super.a(i);
    }


    @Override
    public GlideOptions b(int i) {
        return (GlideOptions) super.b(i);
    }


    @Override
    public GlideOptions c(int i) {
        return (GlideOptions) super.c(i);
    }

    @Override
    public GlideOptions d() {
        return (GlideOptions) super.d();
    }

    @Override
    public GlideOptions e() {
        return (GlideOptions) super.e();
    }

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

    @Override
    public <T> GlideOptions set(Option<T> option, T value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions a(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.a(transformation);
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public GlideOptions apply(RequestOptions o) {
        return (GlideOptions) super.apply(o);
    }

    @SafeVarargs
    @Override
    public final GlideOptions a(Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.a(transformations);
    }

    @Override
    public GlideOptions b(com.bumptech.glide.load.c_2 key) {
        return (GlideOptions) super.b(key);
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
    public GlideOptions a(boolean enabled) {
        return (GlideOptions) super.a(enabled);
    }

    @Override
    public GlideOptions b(boolean enabled) {
        return (GlideOptions) super.b(enabled);
    }

}
