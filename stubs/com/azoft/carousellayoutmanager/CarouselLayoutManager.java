/*
 * Lays out only the centred item and up to maxVisibleItems on each side of it, rebuilding every
 * view on each scroll, and takes one item size, measured once from item 0, for all items.
 */
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stands in for the unserved carousel layout manager: equal items in one row or column, the item
 * at the scroll position centred, up to maxVisibleItems on each side of it, wrapping round the
 * ends in a circle layout; a PostLayoutListener reshapes each item by its distance from the
 * centre.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int orientation;
    private final boolean circleLayout;
    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = 2;
    /** Scroll position in pixels: item i is centred at scrollOffset == i * itemSize. */
    private int scrollOffset;
    private int itemWidth;
    private int itemHeight;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        this.orientation = orientation;
        this.circleLayout = circleLayout;
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL && getChildCount() > 0;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL && getChildCount() > 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    @Override
    public void scrollToPosition(int position) {
        scrollOffset = position * itemSize();
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        if (itemWidth == 0 || itemHeight == 0) {
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(first);
            itemHeight = getDecoratedMeasuredHeight(first);
            removeAndRecycleView(first, recycler);
        }
        fill(recycler, state);
    }

    /** Pixels from the centre item to the centre of the carousel, to snap it there. */
    public int getOffsetCenterView() {
        int size = itemSize();
        if (size == 0) {
            return 0;
        }
        return Math.round((float) scrollOffset / size) * size - scrollOffset;
    }

    private int itemSize() {
        return orientation == HORIZONTAL ? itemWidth : itemHeight;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0 || itemSize() == 0) {
            return 0;
        }
        int target = scrollOffset + delta;
        if (!circleLayout) {
            target = Math.max(0, Math.min(target, (count - 1) * itemSize()));
        }
        int consumed = target - scrollOffset;
        scrollOffset = target;
        fill(recycler, state);
        return consumed;
    }

    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int size = itemSize();
        if (size == 0) {
            return;
        }
        float center = (float) scrollOffset / size;
        int centerIndex = Math.round(center);
        // A circle layout shows each adapter item once at most, so it never needs one view twice.
        int side = circleLayout ? Math.min(maxVisibleItems, (count - 1) / 2) : maxVisibleItems;
        int parentCenterX = getWidth() / 2;
        int parentCenterY = getHeight() / 2;
        for (int index = centerIndex - side; index <= centerIndex + side; index++) {
            int position = circleLayout ? ((index % count) + count) % count : index;
            if (position < 0 || position >= count) {
                continue;
            }
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            float diff = index - center;
            int left = parentCenterX - itemWidth / 2;
            int top = parentCenterY - itemHeight / 2;
            if (orientation == HORIZONTAL) {
                left += Math.round(diff * itemWidth);
            } else {
                top += Math.round(diff * itemHeight);
            }
            layoutDecorated(child, left, top, left + itemWidth, top + itemHeight);
            if (postLayoutListener != null) {
                postLayoutListener.transformChild(child, diff, orientation);
            }
        }
        for (RecyclerView.ViewHolder scrap : recycler.getScrapList().toArray(new RecyclerView.ViewHolder[0])) {
            recycler.recycleView(scrap.itemView);
        }
    }

    /**
     * Reshapes an item after layout; itemPositionToCenterDiff is 0 for the centred item and 1 for
     * its neighbour.
     */
    public interface PostLayoutListener {
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }
}
