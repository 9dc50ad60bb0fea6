/*
 * Feeds a show screen's list: an optional show row followed by the show's episodes, each drawn
 * with its own layout. setShow and setEpisodes each store their part and rebuild the whole list,
 * so they work in either order; the show row appears only while a non-null show is set.
 */
package com.yahoo.mobile.client.android.plus7.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.plus7.ui.view.EpisodeView;
import com.yahoo.mobile.client.android.plus7.ui.view.ShowView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a show screen: the show's row first, then its episodes.
 */
public class ShowScreenDataAdapter extends Plus7BaseAdapter<Object> {

    private static final int TYPE_SHOW = 0;
    private static final int TYPE_EPISODE = 1;

    private Show show;
    private List<Episode> episodes = new ArrayList<Episode>();

    public ShowScreenDataAdapter(FragmentActivity host) {
        super(host);
    }

    public void setShow(Show show) {
        this.show = show;
        rebuild();
    }

    public void setEpisodes(List<Episode> episodes) {
        // Null is stored as an empty list so rebuild can always addAll.
        this.episodes = episodes == null ? new ArrayList<Episode>() : episodes;
        rebuild();
    }

    private void rebuild() {
        // Change notification is off while the list is rebuilt and raised once at the end.
        setNotifyOnChange(false);
        clear();
        if (show != null) {
            add(show);
        }
        addAll(episodes);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows the item, so with no show set every row, position 0 included, is an
        // episode.
        return getItem(position) instanceof Show ? TYPE_SHOW : TYPE_EPISODE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof Show) {
            if (convertView == null) {
                // Inflated only when no view is recycled; getItemViewType keeps show views from
                // reaching episode rows.
                convertView = layoutInflater.inflate(R.layout.list_item_allshows, parent, false);
            }
            ((ShowView) convertView).bind((Show) item, getShowClickListener());
        } else {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_episode, parent, false);
            }
            ((EpisodeView) convertView).bind((Episode) item, getEpisodeClickListener(), false);
        }
        return convertView;
    }
}
