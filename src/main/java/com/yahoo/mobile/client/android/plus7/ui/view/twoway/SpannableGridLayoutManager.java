package com.yahoo.mobile.client.android.plus7.ui.view.twoway;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of square cells that scrolls along its orientation. Across it the grid has a fixed number
 * of lanes (rows when horizontal, columns when vertical) that share the available space, so one
 * cell is that space divided by the lane count. Each item covers rowSpan x colSpan cells, from its
 * LayoutParams as the adapter set them when binding, and goes where it fits earliest along the
 * scroll direction, the first lane winning a tie.
 */
public class SpannableGridLayoutManager extends TwoWayLayoutManager {

    private final int lanes;

    /**
     * Per placed item, in cells: first lane, offset along the scroll direction, lanes covered and
     * length. Items are placed in adapter order, as far as layout and scrolling need.
     */
    private final List<int[]> cells = new ArrayList<int[]>();
    private int[] laneEnds;
    /** Pixels scrolled from the start. */
    private int scroll;

    public SpannableGridLayoutManager(Orientation orientation, int numColumns, int numRows) {
        super(orientation);
        lanes = orientation == Orientation.VERTICAL ? numColumns : numRows;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    private int cellSize() {
        int across = isVertical() ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, across / lanes);
    }

    private int alongSpace() {
        return isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        cells.clear();
        laneEnds = new int[lanes];
        if (cellSize() == 0) {
            return;
        }
        place(recycler, state);
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (cells.isEmpty()) {
            return 0;
        }
        int old = scroll;
        scroll += delta;
        place(recycler, state);
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        fill(recycler);
        return scroll - old;
    }

    /**
     * Places items until every lane reaches past the end of the visible area (no later item can
     * then start inside it) or all items are placed. Each item is bound to read its spans; one
     * that shows is attached for fill to lay out, the others go back to the pool.
     */
    private void place(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int cell = cellSize();
        while (cells.size() < state.getItemCount() && minLaneEnd() * cell < scroll + alongSpace()) {
            View view = recycler.getViewForPosition(cells.size());
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int span = Math.max(1, Math.min(lanes, isVertical() ? lp.colSpan : lp.rowSpan));
            int length = Math.max(1, isVertical() ? lp.rowSpan : lp.colSpan);

            int lane = 0;
            int offset = Integer.MAX_VALUE;
            for (int first = 0; first + span <= lanes; first++) {
                int fits = 0;
                for (int l = first; l < first + span; l++) {
                    fits = Math.max(fits, laneEnds[l]);
                }
                if (fits < offset) {
                    offset = fits;
                    lane = first;
                }
            }
            for (int l = lane; l < lane + span; l++) {
                laneEnds[l] = offset + length;
            }
            cells.add(new int[]{lane, offset, span, length});

            if (isVisible(cells.size() - 1)) {
                addView(view);
            } else {
                recycler.recycleView(view);
            }
        }
    }

    private int minLaneEnd() {
        int min = Integer.MAX_VALUE;
        for (int end : laneEnds) {
            min = Math.min(min, end);
        }
        return min;
    }

    private int maxScroll() {
        int max = 0;
        for (int end : laneEnds) {
            max = Math.max(max, end);
        }
        return Math.max(0, max * cellSize() - alongSpace());
    }

    private boolean isVisible(int position) {
        int[] c = cells.get(position);
        int start = c[1] * cellSize() - scroll;
        return start < alongSpace() && start + c[3] * cellSize() > 0;
    }

    /**
     * Recycles the children that left the visible area, lays out the ones that stay and adds the
     * placed items that came into it.
     */
    private void fill(RecyclerView.Recycler recycler) {
        boolean[] attached = new boolean[cells.size()];
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position < cells.size() && isVisible(position)) {
                attached[position] = true;
                layoutChild(child, position);
            } else {
                removeAndRecycleView(child, recycler);
            }
        }
        for (int position = 0; position < cells.size(); position++) {
            if (!attached[position] && isVisible(position)) {
                View view = recycler.getViewForPosition(position);
                addView(view);
                layoutChild(view, position);
            }
        }
    }

    private void layoutChild(View child, int position) {
        int[] c = cells.get(position);
        int cell = cellSize();
        int across = c[0] * cell;
        int along = c[1] * cell - scroll;
        int width = (isVertical() ? c[2] : c[3]) * cell;
        int height = (isVertical() ? c[3] : c[2]) * cell;
        int left = getPaddingLeft() + (isVertical() ? across : along);
        int top = getPaddingTop() + (isVertical() ? along : across);

        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        Rect insets = new Rect();
        calculateItemDecorationsForChild(child, insets);
        child.measure(
                View.MeasureSpec.makeMeasureSpec(Math.max(0, width - insets.left - insets.right
                        - lp.leftMargin - lp.rightMargin), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, height - insets.top - insets.bottom
                        - lp.topMargin - lp.bottomMargin), View.MeasureSpec.EXACTLY));
        layoutDecoratedWithMargins(child, left, top, left + width, top + height);
    }

    /**
     * The cells an item covers, set by the adapter when it binds the item.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public int rowSpan = 1;
        public int colSpan = 1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                rowSpan = ((LayoutParams) source).rowSpan;
                colSpan = ((LayoutParams) source).colSpan;
            }
        }
    }
}
