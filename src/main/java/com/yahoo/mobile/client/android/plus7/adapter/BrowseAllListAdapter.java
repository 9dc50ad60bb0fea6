/*
 * Backs the Browse All list with one flat sequence of rows from two sources: the fixed
 * BrowseAllCategory values first, then a 'Genre' section header and one row per genre string, the
 * last two only when the genre list is non-empty. getCount, getItem, getPosition and getView share
 * the same index arithmetic: a position below the category count is a category, the position equal
 * to it is the header, and each later position is genre (position - categories - 1). Row taps go
 * to the two listeners given at construction, and a stored index highlights one row in landscape.
 */
package com.yahoo.mobile.client.android.plus7.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.listener.BrowseAllCategoryOnClickListener;
import com.yahoo.mobile.client.android.plus7.listener.ShowGenreOnClickListener;
import com.yahoo.mobile.client.android.plus7.model.BrowseAllCategory;

import java.util.ArrayList;

public class BrowseAllListAdapter extends ArrayAdapter<String>
{
    /**
     * May be null or empty; either way getCount leaves out the header and genre rows entirely.
     */
    private final ArrayList<String> mGenres;

    private BrowseAllCategoryOnClickListener mEpisodeCategoryOnClickListener    = null;
    private ShowGenreOnClickListener         mShowGenreOnClickListener           = null;
    /**
     * Index of the row drawn highlighted; starts at 0, the first category.
     */
    private int                              mCurrentSelectedIndex                      = 0;

    public BrowseAllListAdapter(Context context, int textViewResourceId, ArrayList<String> genres, BrowseAllCategoryOnClickListener eListener, ShowGenreOnClickListener sListener)
    {
        // The base adapter is given no backing list; counts and items come from the overrides
        // below rather than the base adapter's own storage.
        super(context, textViewResourceId);
        this.mEpisodeCategoryOnClickListener = eListener;
        this.mShowGenreOnClickListener = sListener;
        this.mGenres = genres;
    }

    @Override
    public int getCount()
    {
        int count = BrowseAllCategory.values.length;
        // The extra 1 is the 'Genre' header row; for example, 5 categories and 3 genres give 5 + 3
        // + 1 = 9 rows.
        if (hasGenres()) count += mGenres.size() + 1;
        return count;
    }

    private boolean hasGenres()
    {
        return mGenres != null && mGenres.size() > 0;
    }

    @Override
    public String getItem(int position)
    {
        String title;
        if (position < BrowseAllCategory.values.length)
        {
            BrowseAllCategory category = BrowseAllCategory.values[position];
            title = category.title;
        }
        else if (position == BrowseAllCategory.values.length)
        {
            title = "Genre";
        }
        else
        {
            title = mGenres.get(position - (BrowseAllCategory.values.length + 1)); // -1 for the "Genre" header
        }
        return title;
    }


    @Override
    public int getPosition(String item)
    {
        // Starts at the header's position, so after the increment below a genre at list offset k
        // resolves to categories + 1 + k; with 5 categories the second genre (k = 1) gives 7. An
        // item matching no category title and no genre returns -1.
        int index = BrowseAllCategory.values.length;

        for (int k=0; k<BrowseAllCategory.values.length; k++)
        {
            if (BrowseAllCategory.values[k].title.equals(item))
            {
                index = k;
                return index;
            }
        }
        if (hasGenres())
        {
            index++;
            for (int k=0; k<mGenres.size(); k++)
            {
                if (mGenres.get(k).equals(item))
                {
                    index += k;
                    return index;
                }
            }
        }

        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v;

        TextView tt = null;

        // A fresh row view is inflated on every call instead of reusing convertView, and each
        // click listener captures the final position and item, so a tap reports the row as it was
        // bound.
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (position < BrowseAllCategory.values.length)
        {
            v = vi.inflate(R.layout.list_item_std, null);

            final BrowseAllCategory category = BrowseAllCategory.values[position];

            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mEpisodeCategoryOnClickListener != null)
                    {
                        mEpisodeCategoryOnClickListener.episodeCategoryClicked(position, category);
                    }
                }
            });
            tt = (TextView) v.findViewById(R.id.tv_item_std_title);
        }
        else if (position == BrowseAllCategory.values.length)
        {
            // The header row gets no click listener, so tapping it does nothing.
            v = vi.inflate(R.layout.list_item_section_header, null);
            tt = (TextView) v.findViewById(R.id.list_item_section_header);
        }
        else
        {
            v = vi.inflate(R.layout.list_item_std, null);

            final String showGenre = mGenres.get(position - (BrowseAllCategory.values.length + 1)); // "+1" for the "Genre" header

            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mShowGenreOnClickListener != null)
                    {
                        mShowGenreOnClickListener.genreClicked(position, showGenre);
                    }
                }
            });

            tt = (TextView) v.findViewById(R.id.tv_item_std_title);
        }

        if(tt != null)
            tt.setText(getItem(position));

        // Only layouts containing ll_item_std get selection styling; other rows skip this block.
        if( v.findViewById(R.id.ll_item_std) != null)
        {
            // The highlight applies only in landscape; in portrait every row, the selected index
            // included, is drawn black and unselected.
            if(mCurrentSelectedIndex == position && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                v.setSelected(true);
                v.findViewById(R.id.ll_item_std).setBackgroundColor( getContext().getResources().getColor(R.color.pressed_plus7_solid) );
            }
            else
            {
                v.setSelected(false);
                v.findViewById(R.id.ll_item_std).setBackgroundColor( getContext().getResources().getColor(R.color.black) );
            }
        }

        return v;
    }

    public void setSelectedListPosition(int position)
    {
        // Only stores the index; rows already on screen keep their old background until the list
        // rebinds them, for example after notifyDataSetChanged.
        mCurrentSelectedIndex = position;
    }

}
