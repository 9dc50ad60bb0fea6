/*
 * Flattens a map of section keys to show lists into one sectioned list. Each key becomes a header
 * row followed by its shows, with keys sorted and shown upper-cased. The constructor records every
 * header's row position in mAlphaIndexer, and getView, getSectionForPosition and the header checks
 * all derive their answers from those positions, so rows and mShows stay in step without storing
 * row types. As a SectionIndexer it lets a fast-scroll index jump between headers. enableGridView
 * switches header and show rows to image layouts and has to be set before rows are drawn.
 */
package com.yahoo.mobile.client.android.plus7.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.listener.ShowOnClickListener;
import com.yahoo.mobile.client.android.plus7.model.Show;
import au.com.weltalin.imageresizer.ImageResizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/*
 * Custom ListAdapter can handle sections and section index. 
 */
public class IndexedShowsListAdapter extends ArrayAdapter<String> implements SectionIndexer {

	/**
	 * Maps each upper-cased section key to the row position of its header.
	 */
	private final HashMap<String,Integer> mAlphaIndexer;
	/**
	 * All shows in section order, without header rows; a show's row position is its index here
	 * plus the number of headers up to and including its own.
	 */
	private final ArrayList<Show> mShows;
	private final String[] mSections;
	private boolean isGridView = false;
	
	
	protected ShowOnClickListener mShowOnClickListener;

    public IndexedShowsListAdapter(Context context, int textViewResourceId, HashMap<String, List<Show>> data, ShowOnClickListener onClickListener) {
        super(context, textViewResourceId);

        mAlphaIndexer = new HashMap<String, Integer>();
        mShows = new ArrayList<Show>();
        mShowOnClickListener = onClickListener;
        
        Set<String> sectionLetters = data.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        // String natural ordering is case-sensitive and compares the keys before they are
        // upper-cased.
        Collections.sort(sectionList);

        mSections = new String[sectionList.size()];
        
        for (int i = 0; i < sectionList.size(); i++) {
            String alphabet = sectionList.get(i);
            String s = alphabet.toUpperCase();
            // Header position is the number of shows placed so far plus the headers before it.
            // E.g. keys a (2 shows) and b (3 shows) give A at 0 with its shows at 1-2, and B at 2
            // + 1 = 3 with its shows at 4-6.
            mAlphaIndexer.put(s, mShows.size() + i);
            mSections[i] = s;
            List<Show>episodes = data.get(alphabet);
            // Each key must map to a non-null list, as addAll throws on null; an empty list yields
            // a header immediately followed by the next header.
            mShows.addAll(episodes);
        }
        

    }
	
	@Override
	public Object[] getSections() {
		return mSections;
	}

	@Override
	public int getPositionForSection(int section) {
		// Sections hold the same upper-cased keys as the indexer; an out-of-range section throws.
		return mAlphaIndexer.get(mSections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		String key;

		int section = 0;
		// Header positions grow with i, so the last section whose header is at or before the
		// position is the one containing it; with no sections the result is 0.
		for (int i = 0; i < mSections.length; ++i) {
			key = mSections[i];
			int pos = mAlphaIndexer.get(key);
			if (pos <= position) {
				section = i;
			}
		}
		return section;
	}

	@Override
	public int getCount() {
		// Shows plus one header per section; for the example above, 5 + 2 = 7 rows.
		return mShows.size() + mSections.length;
	}
	
	public void enableGridView() {
		isGridView = true;
	}
	
	private String getSectionStringForPosition(int position) {
		String key;
		// Stays empty only when no header lies at or before the position, such as when there are
		// no sections.
		String selectedSection="";
		for (int i = 0; i < mSections.length; ++i) {
			key = mSections[i];
			int pos = mAlphaIndexer.get(key);
			if (pos <= position) {
				selectedSection = key;
			}
		}
		return selectedSection;
	}
	
	@SuppressWarnings("rawtypes")
	private boolean isThisSectionHeaderIndex(int position) {
	    Collection result = mAlphaIndexer.values();
	    Iterator it = result.iterator();
	    boolean match_header = false;
	    while (it.hasNext()) {
	    	// The Integer is unboxed for this comparison, so values are compared, not references.
	    	if((Integer)it.next() == position) {
	    		match_header=true;
	    		break;
	    	}
	    }
	    return match_header;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;
		
	    // Every row is freshly inflated and convertView is ignored, so no state from a recycled
	    // row needs resetting.
	    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    
		if (isThisSectionHeaderIndex(position)) {
			if(isGridView){
				v = vi.inflate(R.layout.browse_all_section_header, null);
				ImageView iv = (ImageView) v.findViewById(R.id.iv_header_char);
				if(iv!=null){
					String sectionChar  = getSectionStringForPosition(position).toLowerCase();
					// Looks up a drawable named after the lower-cased section key; getIdentifier
					// returns 0 when none exists, and the blank letter drawable is used instead.
					int drawableId = getContext().getResources().
							getIdentifier("drawable/ic_letter_"+sectionChar, "drawable", getContext().getPackageName());
					if(drawableId!=0){
						iv.setImageResource(drawableId);
					}else{
						iv.setImageResource(R.drawable.ic_letter_blank);
					}
				}
			}else{	
				v = vi.inflate(R.layout.list_item_section_header, null);
				TextView tt = (TextView)v.findViewById(R.id.tv_item_section_title);
				if(tt != null) {
					tt.setText(getSectionStringForPosition(position));
				}
			}
		} else {
			if(isGridView){
				 v = vi.inflate(R.layout.list_item_std_show, null);
				 
			}else{
				v = vi.inflate(R.layout.list_item_std, null);
			} 
	
			// Subtracts the headers up to and including this row's section. E.g. row 5 in the
			// example lies in section 1 (B), so it maps to mShows[5 - 2] = mShows[3], the second
			// show of B.
			final Show show = mShows.get(position - (getSectionForPosition(position) + 1));
	        	
        	TextView tt = (TextView)v.findViewById(R.id.tv_item_std_title);
        	if(tt != null) {
	        	if(isGridView){
	        		// In grid mode the title is hidden but still set; the image below identifies
	        		// the show.
	        		tt.setVisibility(View.GONE);
	        	}
        		tt.setText(show.title);
	        }
	        
	        if(isGridView){
	        	ImageView iv_browse_all = (ImageView) v.findViewById(R.id.iv_browse_all);
	        	if(iv_browse_all!=null){
	        		// Requests a resized image URL at 179 by 98, with a placeholder shown until it
	        		// loads.
	        		String img_url = ImageResizer.getResizeUrl(show.image, 179, 98);
	   		 		UrlImageViewHelper.setUrlDrawable(iv_browse_all,img_url, R.drawable.place_holder_show_grid_view_a_to_z);
	        	}
	        }
	        
	        v.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if(mShowOnClickListener != null) {
	            		mShowOnClickListener.showClicked(show);
	            	}
	            }
	        });
		}

		return v;
	}
}
