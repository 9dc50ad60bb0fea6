/*
 * Shows a list of Episode objects in a RecyclerView, with every row bound through EpisodeView.
 * setData replaces the backing list and triggers a full refresh, and onBindViewHolder then reads
 * that same list by position, so the row count and the bound indexes always agree.
 */
package com.yahoo.mobile.client.android.plus7.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.yahoo.mobile.client.android.plus7.R
import com.yahoo.mobile.client.android.plus7.database.Episode
import com.yahoo.mobile.client.android.plus7.ui.view.EpisodeView
import com.yahoo.mobile.client.android.plus7.viewholder.Plus7ViewHolder

class EpisodeAdapter(context: Context) : Plus7RecyclerViewBaseAdapter(context) {
    val data : ArrayList<Episode> = ArrayList()

    enum class ViewType {
        EPISODE, AD
    }

    /**
     * Clears and refills the existing list object rather than replacing it, so the reference held
     * in data stays the same; an empty input leaves zero rows.
     */
    fun setData(data: List<Episode>) {
        this.data.clear()
        this.data.addAll(data);
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        val layoutResourceId = when (viewType) {
            ViewType.EPISODE.ordinal -> R.layout.list_item_episode
            else -> R.layout.list_item_episode
        }

        var view = LayoutInflater.from(viewGroup?.context).inflate(layoutResourceId, viewGroup, false)

        return Plus7ViewHolder(view);
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val e : Episode = data[position]
        // The inflated layout root must be an EpisodeView, or this cast throws.
        val convertView = holder?.itemView as EpisodeView
        convertView.bind(e, episodeClickListener, true)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return ViewType.EPISODE.ordinal
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
