/*
 * Backs a RecyclerView of shows that can be shown three ways: every show grouped under letter
 * headers, shows matching one genre, or only the user's own shows. setData stores the full list in
 * showData, but rows are drawn only from filteredShowData, which changes only when one of the
 * filters publishes its results. So after setData the caller must run a filter, through
 * Filter.filter, to see the new data. Filtering reads showData under a lock on a background
 * thread, and publishResults then swaps filteredShowData and redraws the list on the UI thread.
 */
package com.yahoo.mobile.client.android.plus7.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView

import com.yahoo.mobile.client.android.plus7.R
import com.yahoo.mobile.client.android.plus7.database.Show
import com.yahoo.mobile.client.android.plus7.ui.view.ShowView
import com.yahoo.mobile.client.android.plus7.viewholder.Plus7ViewHolder

class ShowAdapter(val context: Context) : Plus7RecyclerViewBaseAdapter(context) {

    /**
     * showData is the unfiltered source and the lock object for every read and write of it;
     * filteredShowData is what the adapter counts, types and binds.
     */
    val showData = Show.List()
    val filteredShowData = Show.List()

    enum class ViewType {
        AtoZSectionHeader,
        Show,
        MyShow
    }

    /**
     * A placeholder row carrying only its header text, put between shows so that header and show
     * rows can share one list.
     */
    inner class AtoZShowHeader(var index: String) : Show()

    /**
     * Replaces the source under the lock so a running filter never iterates a half-filled list;
     * the visible rows keep their old content until a filter runs.
     */
    fun setData(data: List<Show>) {
        synchronized(showData) {
            showData.clear()
            showData.addAll(data)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        // Unknown view types fall back to the all-shows row layout.
        val layoutResourceId = when (viewType) {
            ViewType.AtoZSectionHeader.ordinal ->
                R.layout.browse_all_section_header
            ViewType.Show.ordinal ->
                R.layout.list_item_allshows
            ViewType.MyShow.ordinal ->
                R.layout.list_item_myshows
            else ->
                R.layout.list_item_allshows
        }

        Log.d("onCreateViewHolder", "" + viewType)
        val view = LayoutInflater.from(viewGroup?.context).inflate(layoutResourceId, viewGroup, false)
        return Plus7ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Position indexes filteredShowData, the same list that getItemCount and getItemViewType
        // read.
        val show = filteredShowData[position]
        when (getItemViewType(position)) {
            ViewType.AtoZSectionHeader.ordinal -> {
                val convertView = holder?.itemView
                val indexHeaderImageView = convertView?.findViewById<ImageView>(R.id.iv_header_char)
                indexHeaderImageView?.let {
                    // For example, a header index of "B" looks up "drawable/ic_letter_b".
                    val letter = (show as AtoZShowHeader).index.lowercase()
                    // Look up the letter drawable by name, falling back to a blank one
                    val drawableId = convertView?.resources?.getIdentifier("drawable/ic_letter_" + letter, "drawable", convertView.context?.packageName)

                    // getIdentifier returns 0 when no drawable has that name, so any such letter
                    // gets the blank image.
                    if (drawableId != null && drawableId != 0) {
                        it.setImageResource(drawableId)
                    } else {
                        it.setImageResource(R.drawable.ic_letter_blank)
                    }
                }
                convertView?.apply {
                    (convertView.findViewById<TextView>(R.id.tv_header_char))?.text = (show as AtoZShowHeader).index
                }
            }
            // The row's root view must be a ShowView, or the cast throws.
            ViewType.Show.ordinal, ViewType.MyShow.ordinal -> {
                (holder?.itemView as ShowView).bind(show, showClickListener)
            }
        }
    }

    override fun getItemCount(): Int = filteredShowData.size

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemViewType(position: Int): Int {
        val show = filteredShowData[position]
        // Only the header and Show ordinals come out of here, so the MyShow layout is never
        // requested through this method.
        return if (show is AtoZShowHeader) ViewType.AtoZSectionHeader.ordinal else ViewType.Show.ordinal
    }

    class ShowFilterResults {
        lateinit var list: Show.List
    }

    abstract inner class BaseFilter: Filter() {
        /**
         * Null results or values leave the current rows as they were; otherwise the values must be
         * a ShowFilterResults, or the cast throws.
         */
        override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
            if (results != null && results.values != null) {
                filteredShowData.clear()
                filteredShowData.addAll((results.values as ShowFilterResults).list)
                notifyDataSetChanged()
            }
        }
    }

    inner class AllShowsFilter : BaseFilter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            val sfr = ShowFilterResults()
            val filteredList = Show.List()

            synchronized(showData) {
                // Each group becomes a header row followed by its shows, so the list holds one
                // header per group plus every show; the constraint is not read.
                for ((letter, shows) in showData.groupByIndex()) {
                    val showHeader = AtoZShowHeader(letter)
                    filteredList.add(showHeader)
                    filteredList.addAll(shows)
                }
            }

            sfr.list = filteredList
            results.values = sfr
            results.count = filteredList.size
            return results
        }
    }

    inner class GenreShowFilter : BaseFilter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            val sfr = ShowFilterResults()
            val filteredList = Show.List()

            synchronized(showData) {
                for (s in showData) {
                    // The constraint must be a String genre; a null or other type fails the cast.
                    if (s.hasGenre(constraint as String)) {
                        filteredList.add(s)
                    }
                }
            }

            sfr.list = filteredList
            results.values = sfr
            results.count = filteredList.size
            return results
        }
    }

    inner class MyShowFilter : BaseFilter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            val sfr = ShowFilterResults()
            val filteredList = Show.List()

            synchronized(showData) {
                for (s in showData) {
                    // Keeps a show only when its isMyShow flag is set; the constraint is not read.
                    if (s.isMyShow) {
                        filteredList.add(s)
                    }
                }
            }

            sfr.list = filteredList
            results.values = sfr
            results.count = filteredList.size
            return results
        }
    }

    /**
     * Each call builds a new filter instance.
     */
    fun getAllShowFilter(): Filter? {
        return AllShowsFilter()
    }

    fun getGenreFilter(): Filter? {
        return GenreShowFilter()
    }

    fun getMyShowFilter(): Filter? {
        return MyShowFilter()
    }
}
