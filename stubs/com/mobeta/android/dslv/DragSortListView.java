/*
 * Stand-in for mobeta's drag-sort-listview (com.mobeta.android.dslv), which no registry here
 * serves: only the members the sidebar's edit mode calls. A ListView in which a touch that goes
 * down on one data row and comes up on another drops the first row there: the DropListener gets
 * both positions, counted without the header rows, and reorders the data. No floating drag view is
 * drawn.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragSortListView extends ListView {

    /** Told where a dragged row was dropped. */
    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragFrom = dataPosition(ev);
        } else if (action == MotionEvent.ACTION_UP) {
            int from = dragFrom;
            int to = dataPosition(ev);
            dragFrom = INVALID_POSITION;
            if (dropListener != null && from != INVALID_POSITION && to != INVALID_POSITION && from != to) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                dropListener.drop(from, to);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /** The data row under the touch, without the header rows; INVALID_POSITION elsewhere. */
    private int dataPosition(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        int dataPosition = position - getHeaderViewsCount();
        if (position == INVALID_POSITION || dataPosition < 0
                || dataPosition >= getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
            return INVALID_POSITION;
        }
        return dataPosition;
    }
}
