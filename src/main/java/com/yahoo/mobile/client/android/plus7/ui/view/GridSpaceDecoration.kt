/*
 * Adds the same spacing on all four sides of every RecyclerView item, read once from dimension
 * resources when the decoration is built, and leaves drawing to the base class.
 */
package com.yahoo.mobile.client.android.plus7.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.yahoo.mobile.client.android.plus7.R

class GridSpaceDecoration(context: Context): RecyclerView.ItemDecoration() {

    val horizontal = context.resources.getDimensionPixelSize(R.dimen.recyclerview_item_horizontal_space)
    val vertical = context.resources.getDimensionPixelSize(R.dimen.recyclerview_item_vertical_space)

    override fun onDrawOver(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
        super.onDrawOver(c, parent, state)
    }

    override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
        super.onDraw(c, parent, state)
    }

    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        // Each side gets the full value, so two neighbouring items end up twice the gap apart
        // while outer edges get it once; with horizontal 8px that is 16px between items and 8px at
        // the border.
        outRect?.set(horizontal, vertical, horizontal, vertical)
    }
}
