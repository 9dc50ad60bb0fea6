/*
 * Offsets every RecyclerView item only on its left and top, using mosaic dimension values read at
 * construction, and leaves drawing to the base class.
 */
package com.yahoo.mobile.client.android.plus7.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.yahoo.mobile.client.android.plus7.R

class SpannableGridSpaceDecoration(context: Context): RecyclerView.ItemDecoration() {

    val horizontal = context.resources.getDimensionPixelSize(R.dimen.recyclerview_mosaic_horizontal_space)
    val vertical = context.resources.getDimensionPixelSize(R.dimen.recyclerview_mosaic_vertical_space)

    override fun onDrawOver(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
        super.onDrawOver(c, parent, state)
    }

    override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
        super.onDraw(c, parent, state)
    }

    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        // With no right or bottom offset, neighbouring items are separated by exactly one gap.
        // With horizontal 4px, two items sit 4px apart, and only the leading edges of the list get
        // a border.
        outRect?.set(horizontal, vertical, 0, 0)
    }
}
