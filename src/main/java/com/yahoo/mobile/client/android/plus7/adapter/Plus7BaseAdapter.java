/*
 * Serves as a base ArrayAdapter for show and episode lists, holding the host activity, a layout
 * inflater and the click listeners handed to ShowView and EpisodeView. The constructor registers
 * the adapter for shared preference changes, and a change to the parental lock code redraws every
 * row. Each click listener is created with a default from the host the first time it is read,
 * unless one was set beforehand.
 */
package com.yahoo.mobile.client.android.plus7.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;
import com.yahoo.mobile.client.android.plus7.ui.view.EpisodeView;
import com.yahoo.mobile.client.android.plus7.ui.view.ShowView;

public abstract class Plus7BaseAdapter<T> extends ArrayAdapter<T> implements

        SharedPreferences.OnSharedPreferenceChangeListener{
    protected EpisodeView.EpisodeClickListener episodeClickListener;
    protected ShowView.ShowClickListener showClickListener;
    protected final LayoutInflater layoutInflater;

    FragmentActivity host;

    /**
     * Falls back to the platform's simple_list_item_1 as the item resource.
     */
    public Plus7BaseAdapter(FragmentActivity host) {
        this(host, android.R.layout.simple_list_item_1);
    }

    public Plus7BaseAdapter(FragmentActivity host, int resource) {
        super(host, resource);
        layoutInflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.host = host;
        // Registration happens during construction, so each instance receives preference callbacks
        // from the moment it exists.
        Plus7SharedPreferences.registerOnSharedPreferenceChangeListener(host, this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        
        // Only this key triggers a redraw; changes to any other preference are ignored.
        if(key.equals("PARENTAL_LOCK_CODE")) {
            notifyDataSetChanged();
        }
    }
    
    

    /**
     * Creates the default listener for the host on first use; setting null makes the next call
     * create a new default.
     */
    public ShowView.ShowClickListener getShowClickListener() {
        if (showClickListener == null) {
            showClickListener = ShowView.getDefaultClickListener(host); 
        }
        return showClickListener;
    }

    public void setShowClickListener(
            ShowView.ShowClickListener clickListener) {
        this.showClickListener = clickListener;
    }

    /**
     * Lazily builds a DefaultEpisodeClickListener for the host in the same way as the show
     * listener.
     */
    public EpisodeView.EpisodeClickListener getEpisodeClickListener() {
        if (episodeClickListener == null) {
            episodeClickListener = new EpisodeView.DefaultEpisodeClickListener(host, false); 
        }
        return episodeClickListener;
    }

    public void setEpisodeClickListener(
            EpisodeView.EpisodeClickListener clickListener) {
        this.episodeClickListener = clickListener;
    }

}
