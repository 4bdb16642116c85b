/*
 * Builds a full-screen tutorial mask that darkens the activity and cuts soft-edged holes around
 * circles, rectangles or views. Builder calls collect the targets and options, then build() runs
 * setup(), and show() attaches the overlay to the decor view. After the delay, the overlay becomes
 * visible and fades in. A touch on a target, or anywhere when dismissOnTouch is set, calls
 * close(), which fades out and then calls dismiss(). dismiss() detaches the overlay, frees the
 * mask and fires the listener. Detaching after close() bumps the tutorial's count in
 * TutorialManager. The mask bitmap is drawn lazily in onDraw and rebuilt after size changes.
 */
package com.lorrodex.teritorio.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TutorialOverlay extends FrameLayout implements View.OnTouchListener {

    /**
     * Key passed to TutorialManager when a closed overlay detaches; null skips the count.
     */
    private String tutorialId;
    private List<Target> targets = new ArrayList<Target>();
    /**
     * Set only by close(), so onDetachedFromWindow counts closes and ignores other detaches.
     */
    private boolean dismissing = false;
    private boolean dismissOnTouch = false;
    /**
     * Stays false until the delayed runnable in show() runs; until then onDraw draws nothing.
     */
    private boolean shouldRender = false;
    private Paint maskPaint;
    /**
     * When true, a touch inside a target makes onTouch return false, leaving that touch
     * unconsumed. Builder.onDismiss turns this off.
     */
    private boolean passClickToTarget = true;
    private DismissListener dismissListener;
    private int width;
    /**
     * ARGB fill for the whole mask before holes are cut; the default is black with alpha 0xcc.
     */
    private int maskColour = 0xcc000000;
    private int height;
    /**
     * Cached mask; null means onDraw rebuilds it on the next draw.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private float blurRadius;
    private boolean animated = true;
    private long fadeDuration = 300;
    private long delay = 0;
    /**
     * -1 means no extra layout is inflated.
     */
    private int layoutRes = -1;
    /**
     * The constructor does no setup; Builder.build() calls setup() once targets and options are
     * set.
     */
    public TutorialOverlay(Context ctx) {
        super(ctx);
    }

    /**
     * Must run after targets and layoutRes are set, because the anchor check reads both.
     */
    private void setup() {
        setId(R.id.tutorial_container);
        setWillNotDraw(false);

        this.blurRadius = UiUtils.dpToPx(getContext(), 20);

        maskPaint = new Paint();
        maskPaint.setColor(0xffffffff);
        // CLEAR erases whatever the paint covers, so each target drawn onto the mask becomes a
        // transparent hole. The blur filter softens the hole's edge over blurRadius pixels.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        setOnTouchListener(this);

        // Hidden until the delayed runnable in show() reveals it.
        setVisibility(View.INVISIBLE);

        if(layoutRes != -1) {
            // With this overlay as root, inflate attaches the layout's children and returns the
            // overlay itself, so findViewById searches the whole overlay.
            final View inflated = inflate(getContext(), layoutRes, this);
            final View anchor = inflated.findViewById(R.id.tutorial_anchor);
            // The anchor is moved only when there is exactly one target and the anchor uses
            // RelativeLayout parameters, since getRules() and the margins below need those.
            if(anchor != null && targets.size() == 1 && anchor.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                // Once laid out, place the layout's anchor over the single target
                inflated.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so the anchor is positioned only after the first layout
                        // pass.
                        inflated.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        RectF targetRect = targets.get(0).getBounds();

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anchor.getLayoutParams();
                        int rules[] = layoutParams.getRules();
                        // A right-aligned anchor measures its margin from the overlay's right
                        // edge. For example, an overlay width of 1080 and a target right of 900
                        // give rightMargin 180; otherwise the target's left edge becomes
                        // leftMargin.
                        if(rules[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
                            layoutParams.rightMargin = (int)(TutorialOverlay.this.getWidth() - targetRect.right);
                        }
                        else {
                            layoutParams.leftMargin = (int) targetRect.left;
                        }

                        if(rules[RelativeLayout.ALIGN_PARENT_BOTTOM] == RelativeLayout.TRUE) {
                            layoutParams.bottomMargin = (int)(TutorialOverlay.this.getHeight() - targetRect.bottom);
                        }
                        else {
                            layoutParams.topMargin = (int) targetRect.top;
                        }

                        // The anchor takes the target's size, truncated to whole pixels.
                        layoutParams.width = (int) targetRect.width();
                        layoutParams.height = (int) targetRect.height();

                        anchor.requestLayout();
                    }
                });
            }
        }
    }

    private void setDelay(long delay){
        this.delay = delay;
    }

    private void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    private void setFadeDuration(long fadeDuration){
        this.fadeDuration = fadeDuration;
    }

    private void setMaskColour(int maskColour) {
        this.maskColour = maskColour;
    }

    private void setShouldRender(boolean shouldRender) {
        this.shouldRender = shouldRender;
    }

    /**
     * Detaches, frees the bitmap and clears targets, so later touches match nothing. The listener
     * is nulled after firing, so a second dismiss() does not call it again.
     */
    public void dismiss() {
        if(getParent() != null && getParent() instanceof ViewGroup)
            ((ViewGroup)getParent()).removeView(this);

        if(maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        maskPaint = null;
        maskCanvas = null;
        targets.clear();

        if(dismissListener != null) {
            dismissListener.onDismiss();
            dismissListener = null;
        }
    }

    public void addTarget(Target target) {
        targets.add(target);
    }

    public void setTutorialId(String tutorialId) {
        this.tutorialId = tutorialId;
    }

    /**
     * Adds the overlay directly to the decor view and always returns true. The runnable runs after
     * delay milliseconds and makes the overlay render and appear, fading in when animated.
     */
    public boolean show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setShouldRender(true);
                setVisibility(View.VISIBLE);
                if(animated)
                    fadeIn();
            }
        }, delay);
        return true;
    }

    public void close() {
        // Set before removal so onDetachedFromWindow sees that close() caused it.
        dismissing = true;
        if(animated)
            fadeOut();
        else
            dismiss();
    }

    public void fadeIn() {
        // Cancels any running fade so the new one starts from fully transparent.
        this.clearAnimation();

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(fadeDuration);
        this.startAnimation(alphaAnimation);
    }

    public void fadeOut() {
        this.clearAnimation();
        Animation fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(fadeDuration);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is removed only after the fade-out finishes, so it stays on screen
                // while fading.
                dismiss();
            }
        });
        this.startAnimation(fadeAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Counts only removals started by close(); calling dismiss() directly does not count.
        if(dismissing && tutorialId != null) {
            TutorialManager.getInstance().incrementShowcaseCount(tutorialId);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!shouldRender)
            return;

        // Nothing can be drawn before the first onSizeChanged gives a size.
        if (width <= 0 || height <= 0)
            return;

        // The mask is built once per size and then reused. Target holes stay where they were at
        // build time until the size changes again.
        if(maskBitmap == null || maskCanvas == null) {
            if(maskBitmap != null)
                maskBitmap.recycle();

            // Catching Throwable also covers OutOfMemoryError; this frame then draws nothing, and
            // the next draw tries again.
            try {
                maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            catch(Throwable ignored) {
                return;
            }
            maskCanvas = new Canvas(maskBitmap);
            // Clears, fills with maskColour, then lets each target erase its hole.
            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            maskCanvas.drawColor(maskColour);

            if(!targets.isEmpty()) {
                for(Target target : targets) {
                    target.draw(maskCanvas, maskPaint);
                }
            }
        }

        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
        // Dropping the cached bitmap makes onDraw rebuild it at the new size.
        maskBitmap = null;
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch coordinates are relative to the overlay. The first target that contains the touch
        // closes the overlay.
        for(Target target : targets) {
            boolean contains = target.contains((int) event.getX(), (int) event.getY());
            if(contains) {
                close();
                return !passClickToTarget;
            }
        }

        // Outside every target, the overlay closes only when dismissOnTouch is set. Returning true
        // consumes the touch either way.
        if(dismissOnTouch)
            close();

        return true;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setPassClickToTarget(boolean passClickToTarget) {
        this.passClickToTarget = passClickToTarget;
    }

    public static interface DismissListener {
        public void onDismiss();
    }

    private static class RectTarget implements Target {

        private RectF rect;

        /**
         * Spans from the top-left corner to the display width and the display height minus
         * bottomOffset. For example, a 1080x1920 display with offset 200 gives (0,0,1080,1720).
         */
        private RectTarget(Context ctx, int bottomOffset) {
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            rect = new RectF(0,0, metrics.widthPixels, metrics.heightPixels - bottomOffset);
        }

        @Override
        public RectF getBounds() {
            return rect;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            canvas.drawRect(rect, paint);
        }

        @Override
        public boolean contains(int x, int y) {
            return rect.contains(x, y);
        }
    }

    private static class CircleTarget implements Target {
        private float centerX;
        private float centerY;
        private float radius;
        private RectF bounds;

        private CircleTarget(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }

        @Override
        public RectF getBounds() {
            // The square around the circle is computed once and cached.
            if(bounds == null) {
                bounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            }
            return bounds;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        @Override
        public boolean contains(int x, int y) {
            // Compares squared distances, so no square root is needed, and points on the edge
            // count. For example, center (100,100), radius 50 and point (130,140) give 900+1600 =
            // 2500 ≤ 2500, so the point is inside.
            return (((x - centerX) * (x - centerX)) + ((y - centerY) * (y - centerY))) <= (radius * radius);
        }
    }

    private static class ViewTarget implements Target {
        /**
         * Held weakly so the overlay does not keep the view alive.
         */
        private WeakReference<View> view;
        private int padding = 0;

        private ViewTarget(View view) {
            this.view = new WeakReference<View>(view);
        }

        private ViewTarget(View view, int padding) {
            this.view = new WeakReference<View>(view);
            this.padding = padding;
        }

        /**
         * Recomputed on every call from the view's window location and measured size, widened by
         * padding on each side. For example, a view at (40,60) of size 100x50 with padding 8 gives
         * (32,52,148,118).
         */
        @Override
        public RectF getBounds() {
            int coord[] = new int[2];
            view.get().getLocationInWindow(coord);
            return new RectF(coord[0] - padding, coord[1] - padding,
                    coord[0] + view.get().getMeasuredWidth() + padding,
                    coord[1] + view.get().getMeasuredHeight() + padding);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // Corner radii of half the view's width and height round the hole's ends into curves.
            canvas.drawRoundRect(getBounds(), view.get().getWidth() / 2, view.get().getHeight() / 2, paint);
        }

        @Override
        public boolean contains(int x, int y) {
            return getBounds().contains(x, y);
        }
    }

    /**
     * getBounds feeds anchor placement, draw cuts the hole, and contains decides whether a touch
     * hits the target.
     */
    private static interface Target {
        public RectF getBounds();
        public void draw(Canvas canvas, Paint paint);
        public boolean contains(int x, int y);
    }

    /**
     * The overlay is created in the constructor, and each call changes that same overlay.
     */
    public static class Builder {
        final TutorialOverlay overlay;
        private final Activity activity;

        public Builder(Activity activity, String tutorialId) {
            this.activity = activity;
            this.overlay = new TutorialOverlay(activity);
            overlay.setTutorialId(tutorialId);
        }

        public Builder centerCircle(float radius) {
            // Uses the display's center, truncated to whole pixels, rather than the overlay's
            // size.
            int centerX = (int) (activity.getResources().getDisplayMetrics().widthPixels / 2);
            int centerY = (int) (activity.getResources().getDisplayMetrics().heightPixels / 2);
            overlay.addTarget(new CircleTarget(centerX, centerY, radius));
            return this;
        }

        public Builder circle(float centerX, float centerY, float radius) {
            overlay.addTarget(new CircleTarget(centerX, centerY, radius));
            return this;
        }

        public Builder rect(int bottomOffset) {
            overlay.addTarget(new RectTarget(activity, bottomOffset));
            // A full-screen rectangle target also makes any touch dismiss the overlay.
            overlay.setDismissOnTouch(true);
            return this;
        }

        public Builder addTarget(View view) {
            overlay.addTarget(new ViewTarget(view));
            return this;
        }

        public Builder viewNoPadding(final View view) {
            return viewWithClickTarget(view, 0);
        }

        /**
         * The target view is clicked after the overlay dismisses. Through onDismiss,
         * passClickToTarget is set to false, so the touch itself is consumed instead.
         */
        public Builder viewWithClickTarget(final View view, int padding) {
            overlay.addTarget(new ViewTarget(view, padding));
            onDismiss(new DismissListener() {
                @Override
                public void onDismiss() {
                    view.performClick();
                }
            });
            return this;
        }

        public Builder setAnchor(View view, int padding) {
            overlay.addTarget(new ViewTarget(view, padding));
            return this;
        }

        /**
         * Only one listener is kept, so a later call replaces an earlier one, including the one
         * set by viewWithClickTarget.
         */
        public Builder onDismiss(DismissListener listener) {
            overlay.setDismissListener(listener);
            overlay.setPassClickToTarget(false);
            return this;
        }

        public Builder setDismissible(boolean dismissOnTouch) {
            overlay.setDismissOnTouch(dismissOnTouch);
            return this;
        }

        public Builder setLayout(int layoutRes) {
            overlay.setLayoutRes(layoutRes);
            return this;
        }

        /**
         * Runs setup(); targets and setLayout must already be set because setup() reads them.
         */
        public TutorialOverlay build() {
            overlay.setup();
            return overlay;
        }

        public TutorialOverlay show() {
            build().show(activity);
            return overlay;
        }

        public Builder maskColour(int maskColour) {
            overlay.setMaskColour(maskColour);
            return this;
        }

        /**
         * Milliseconds to wait, after attaching, before the overlay appears.
         */
        public Builder setDelay(int delay){
            overlay.setDelay(delay);
            return this;
        }
    }
}
