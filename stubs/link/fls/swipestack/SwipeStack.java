/*
 * Shows the adapter's views as a stack of at most three cards, starting at the current index, and
 * rebuilds them in reloadViews whenever the adapter changes, the stack is reset or a swipe ends.
 * Dragging sideways moves and tilts the top card. When it is released past a third of the width,
 * or sent off by swipeTopViewToLeft, it flies 1.5 widths away over 300 ms. Then the index
 * advances, the stack reloads, and the listener hears the side and, after the last card, the empty
 * stack. While a card flies, further swipes and touches are not handled. Cards are centred, and
 * each lower one sits 16 pixels further down.
 */
package link.fls.swipestack;

import android.animation.Animator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import link.fls.swipestack.util.AnimationUtils;

/**
 * Stands in for the unserved swipestack library: a stack of the adapter's views, the top one
 * dragged or sent off to the left or the right; the listener hears each swipe and the empty stack.
 */
public class SwipeStack extends ViewGroup {
    private static final int STACK_SIZE = 3;
    private static final long ANIMATION_DURATION = 300;

    private Adapter adapter;
    private SwipeStackListener listener;
    private int currentIndex;
    private float downX;
    private boolean swiping;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadViews();
        }
    };

    public SwipeStack(Context context) {
        super(context);
    }

    public SwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeStack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        reloadViews();
    }

    public void setListener(SwipeStackListener listener) {
        this.listener = listener;
    }

    /** Shows the adapter's views from the first one again. */
    public void resetStack() {
        currentIndex = 0;
        reloadViews();
    }

    public void swipeTopViewToLeft() {
        swipeTopView(false);
    }

    private View getTopView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void reloadViews() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = Math.min(STACK_SIZE, adapter.getCount() - currentIndex);
        // The card at currentIndex is added last, so it is drawn on top.
        for (int i = count - 1; i >= 0; i--) {
            View view = adapter.getView(currentIndex + i, null, this);
            addView(view);
        }
    }

    private void swipeTopView(final boolean toRight) {
        final View top = getTopView();
        if (top == null || swiping) {
            return;
        }
        swiping = true;
        top.animate().translationX(toRight ? getWidth() * 1.5f : -getWidth() * 1.5f)
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimationUtils.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        top.animate().setListener(null);
                        swiping = false;
                        int position = currentIndex++;
                        reloadViews();
                        if (listener != null) {
                            if (toRight) {
                                listener.onViewSwipedToRight(position);
                            } else {
                                listener.onViewSwipedToLeft(position);
                            }
                            if (currentIndex >= adapter.getCount()) {
                                listener.onStackEmpty();
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        // A horizontal drag of the top card is taken from its children.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - downX) > getWidth() / 20f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View top = getTopView();
        if (top == null || swiping) {
            return false;
        }
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                top.setRotation(dx / Math.max(1, getWidth()) * 15);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                top.setRotation(0);
                // Past a third of the width the card leaves; short of it, it slides back.
                if (Math.abs(dx) > getWidth() / 3f) {
                    swipeTopView(dx > 0);
                } else {
                    top.animate().translationX(0).setDuration(ANIMATION_DURATION).setListener(null);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each card is centred horizontally; cards further down the stack sit a little lower.
            int left = getPaddingLeft() + (width - child.getMeasuredWidth()) / 2;
            int top = getPaddingTop() + (getChildCount() - 1 - i) * 16;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();
    }
}
