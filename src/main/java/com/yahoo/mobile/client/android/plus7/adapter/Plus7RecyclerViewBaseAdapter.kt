/*
 * Keeps adapter lists in step with the parental lock setting: each instance registers itself for
 * shared preference changes when constructed, and when the PARENTAL_LOCK_CODE key changes it
 * redraws every row. Subclasses supply view creation, binding and item counts, and use the two
 * click listeners held here.
 */
package com.yahoo.mobile.client.android.plus7.adapter

import android.content.Context
import android.content.SharedPreferences
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences
import com.yahoo.mobile.client.android.plus7.ui.view.EpisodeView
import com.yahoo.mobile.client.android.plus7.ui.view.ShowView

abstract class Plus7RecyclerViewBaseAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Both listeners are lateinit, so they must be assigned before any subclass reads them during
     * binding, or that read throws UninitializedPropertyAccessException.
     */
    lateinit var episodeClickListener: EpisodeView.EpisodeClickListener
    lateinit var showClickListener: ShowView.ShowClickListener

    init {
        Plus7SharedPreferences.registerOnSharedPreferenceChangeListener(context, this)
    }

    /**
     * Reacts to preference changed event
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Changes to any other key, or a null key, leave the list untouched.
        if ("PARENTAL_LOCK_CODE" == key) {
            // Parental lock settings changed, refresh the UI
            notifyDataSetChanged()
        }
    }

    //region abstract methods
    abstract override fun onCreateViewHolder(viewGroup: ViewGroup?, viewType: Int): RecyclerView.ViewHolder?
    abstract override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int)
    abstract override fun getItemCount(): Int
    //endregion

}
