/*
 * Renders a bitmap as a circular avatar surrounded by a black ring and an outer coloured stroke
 * that casts a drop shadow, for use as a Glide transformation. The constructors and setters fill
 * six size and colour fields. transform reads those fields to size and draw three concentric
 * circles. updateDiskCacheKey, hashCode and equals all derive from the same six fields, so any
 * setter call changes which cached results match this instance.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

public class AvatarTransformation extends BitmapTransformation {
    /**
     * The fully qualified class name hashed into the disk cache key.
     */
    private static final String ID = "com.lorrodex.teritorio.ui.widget.AvatarTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    /**
     * Width of the outer coloured stroke that carries the shadow. The constructors set it to the
     * ringWidth argument.
     */
    private float borderWidth;
    /**
     * Width of the black ring between the avatar and the outer stroke. The constructors set it to
     * twice borderWidth.
     */
    private float ringWidth;
    private float shadowRadius;
    private float shadowOffsetY;
    private int borderColor;
    private int shadowColor;

    /**
     * Defaults: a 3dp shadow radius, a 1dp outer stroke and a black shadow. The pixel values
     * depend on the screen density.
     */
    public AvatarTransformation(Context context) {
        this(context,
                dipToPixels(context, 3),
                dipToPixels(context, 1),
                0xFF5F7CA0);
    }

    public AvatarTransformation(Context context, float shadowRadius, float ringWidth, int ringColor) {
        this(context, shadowRadius, Color.BLACK, ringWidth, ringColor);
    }

    public AvatarTransformation(Context context, float shadowRadius, int shadowColor, float ringWidth, int ringColor) {
        this.shadowRadius = shadowRadius;
        // The shadow falls downward by a third of its blur radius. For example, a 9px radius gives
        // a 3px offset.
        this.shadowOffsetY = shadowRadius / 3;
        this.shadowColor = shadowColor;
        this.borderWidth = ringWidth;
        this.ringWidth = borderWidth * 2;
        this.borderColor = ringColor;
    }

    private static float dipToPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output is square, with its side set by the shorter requested side, so a 100x120
        // request gives a 100x100 bitmap.
        int diameter = Math.min(outWidth, outHeight);
        // Reserves room on both sides for the stroke, the ring and the shadow. For example, with
        // diameter 100, border 3, ring 6 and shadow 9, this gives 100-6-12-18 = 64. The result
        // must be positive, because createScaledBitmap rejects a zero or negative size.
        int avatarDiameter = (int) (diameter - borderWidth * 2 - ringWidth * 2 - shadowRadius * 2);

        Bitmap target = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);

        BitmapShader bitmapShader = new BitmapShader(Bitmap.createScaledBitmap(toTransform, avatarDiameter, avatarDiameter, false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Centres the scaled avatar. The subtraction and halving are done in int arithmetic, so
        // (100-64)/2 gives 18.
        float translate = (diameter - avatarDiameter) / 2;
        matrix.setTranslate(translate, translate);
        bitmapShader.setLocalMatrix(matrix);

        Paint avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        avatarPaint.setShader(bitmapShader);

        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setShadowLayer(shadowRadius, 0, shadowOffsetY, shadowColor);
        shadowPaint.setColor(borderColor);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(borderWidth);

        Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(0xFF000000);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);

        float halfDiameter = diameter / 2f;

        // The outer stroke is drawn first so that the ring and the avatar paint over its inner
        // side. With avatar 64, ring 6 and border 3, the radius is 32+6+1.5 = 39.5, so the stroke
        // spans 38 to 41. This leaves 9px to the edge at 50 for the shadow.
        canvas.drawCircle(halfDiameter, halfDiameter, avatarDiameter / 2f + ringWidth / 2f + ringWidth / 2f + borderWidth / 2f, shadowPaint);
        // The ring radius sits half a ring width outside the avatar, so a 6px stroke at radius 35
        // exactly covers 32 to 38.
        canvas.drawCircle(halfDiameter, halfDiameter, avatarDiameter / 2f + ringWidth / 2f, ringPaint);
        canvas.drawCircle(halfDiameter, halfDiameter, avatarDiameter / 2f, avatarPaint);
        return target;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key depends on the class id and on all widths, colours and the shadow offset. equals
        // and hashCode follow the same rule.
        messageDigest.update(ID_BYTES);
        // Four floats and two ints take 4*6 = 24 bytes, which fills the buffer exactly.
        messageDigest.update(ByteBuffer.allocate(24).putFloat(borderWidth).putFloat(ringWidth)
                .putFloat(shadowRadius).putFloat(shadowOffsetY).putInt(borderColor).putInt(shadowColor).array());
    }

    /**
     * The width setters convert dp to pixels. Unlike the constructor, this one leaves ringWidth
     * unchanged.
     */
    public void setBorderWidth(Context context, float borderWidth) {
        this.borderWidth = dipToPixels(context, borderWidth);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setRingWidth(Context context, float ringWidth) {
        this.ringWidth = dipToPixels(context, ringWidth);
    }

    public void setShadowRadius(Context context, float shadowRadius) {
        this.shadowRadius = dipToPixels(context, shadowRadius);
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * Unlike the width setters, this value is stored as given, in pixels.
     */
    public void setShadowOffsetY(float shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{ID, borderWidth, ringWidth, shadowRadius, shadowOffsetY, borderColor, shadowColor});
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AvatarTransformation)) {
            return false;
        }
        AvatarTransformation other = (AvatarTransformation) o;
        // ID is not compared here, but the instanceof check already limits matches to this class.
        return Float.compare(borderWidth, other.borderWidth) == 0
                && Float.compare(ringWidth, other.ringWidth) == 0
                && Float.compare(shadowRadius, other.shadowRadius) == 0
                && Float.compare(shadowOffsetY, other.shadowOffsetY) == 0
                && borderColor == other.borderColor
                && shadowColor == other.shadowColor;
    }
}
