/*
 * Holds a row view for a RecyclerView adapter and adds no behaviour of its own.
 */
package com.yahoo.mobile.client.android.plus7.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View

class Plus7ViewHolder(root: View): RecyclerView.ViewHolder(root) {
}
