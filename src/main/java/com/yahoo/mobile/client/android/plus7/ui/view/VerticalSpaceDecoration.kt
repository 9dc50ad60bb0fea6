/*
 * Spaces RecyclerView items in a column, giving equal side margins, a gap below each item and an
 * extra gap above the first one only.
 */
package com.yahoo.mobile.client.android.plus7.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.yahoo.mobile.client.android.plus7.R

class VerticalSpaceDecoration(context: Context) : RecyclerView.ItemDecoration() {
    val horizontal = context.resources.getDimensionPixelSize(R.dimen.recyclerview_item_horizontal_space)
    val vertical = context.resources.getDimensionPixelSize(R.dimen.recyclerview_item_vertical_space)

    override fun onDrawOver(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
        super.onDrawOver(c, parent, state)
    }

    override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
        super.onDraw(c, parent, state)
    }

    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        // Only adapter position 0 gets top spacing; a null parent or a view with no adapter
        // position gets none. With vertical 8, the first item has 8 above and 8 below, later items
        // 0 above, so items sit 8 apart.
        val top = if (parent?.getChildAdapterPosition(view) == 0) vertical else 0
        val bottom = vertical
        outRect?.set(horizontal, top, horizontal, bottom)
    }
}
