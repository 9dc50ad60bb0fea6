/*
 * Builds list rows for shows in one of two modes, fixed by which constructor is used. Image mode
 * gives a thumbnail row per show; text mode gives plain show rows with an optional title row above
 * them. getCount adds one row for the header when there is one, and getView subtracts it again
 * before reading the show from the list. Every show row forwards taps to the ShowOnClickListener
 * with its show.
 */
package com.yahoo.mobile.client.android.plus7.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.listener.ShowOnClickListener;
import com.yahoo.mobile.client.android.plus7.model.Show;
import au.com.weltalin.imageresizer.ImageResizer;

import java.util.ArrayList;

public class ShowsListAdapter extends ArrayAdapter<Show> {

	private String mHeader = null;
	private Context mContext = null;
	/**
	 * Set only by the constructor without a header; in that mode mHeader stays null, so no header
	 * row is counted.
	 */
	private boolean displayImage = false;
	
	protected final ArrayList<Show> mShowsArray;
	protected final ShowOnClickListener mShowOnClickListener;
	
	public ShowsListAdapter(Context context, int textViewResourceId, ArrayList<Show> shows, ShowOnClickListener onClickListener) {
		super(context, textViewResourceId);
		// mContext is assigned only here, in the same constructor that enables image mode, so the
		// tablet check in getView receives this context.
		mContext = context;
		mShowsArray = shows;
		mShowOnClickListener = onClickListener;
		displayImage = true;
	}
	
	public ShowsListAdapter(Context context, int textViewResourceId, ArrayList<Show> shows, String header, ShowOnClickListener onClickListener) {
		super(context, textViewResourceId);
		mShowsArray = shows;
		mShowOnClickListener = onClickListener;
		mHeader = header;
	}
	
	@Override
	public int getCount() {
		int offset = (mHeader == null) ? 0 : 1;
		// A null list counts as no shows; e.g. a header with 3 shows gives 4 rows, and without a
		// header the count is the list size alone.
		return ((mShowsArray != null) ? mShowsArray.size() : 0) + offset;
	}
	
	@Override
	public Show getItem(int position) {
		// Takes an index into mShowsArray, not a row position; getView subtracts the header row
		// itself before calling this.
		return mShowsArray.get(position);
	}
	
	protected void updateViewWithEpisode(View v, final Show show) {
		TextView titleTextView = (TextView)v.findViewById(R.id.tv_item_std_title);
        if(titleTextView != null) {
        	// A null title is shown as empty text rather than passed to setText.
        	titleTextView.setText(show.title == null ? "" : show.title);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		
	    // Every row is freshly inflated and convertView is unused, so rows never inherit state
	    // from earlier ones.
	    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    if(displayImage){
	   		v = vi.inflate(R.layout.list_item_episode_hero, null);

		    final Show show = this.getItem(position);
		    ImageView im_thumbnail = (ImageView)v.findViewById(R.id.iv_item_episode_thumbnail);
	       
			if(im_thumbnail!=null){
				// Requests a 170 by 94 resized image; the placeholder shown until it loads differs
				// between tablets and phones.
				String url_image =ImageResizer.getResizeUrl(show.image, 170, 94); 
				if(UserInterfaceUtil.isTablet(mContext)){
		   			 UrlImageViewHelper.setUrlDrawable(im_thumbnail, url_image, R.drawable.place_holder_show_grid_view);
		   		 }else{
		   			UrlImageViewHelper.setUrlDrawable(im_thumbnail, url_image, R.drawable.place_holder_list_thumbnail);
		   		 }
			}
			// The hero layout's detail area and detail text are hidden, leaving the thumbnail for
			// a show row.
			LinearLayout ll = (LinearLayout)v.findViewById(R.id.ll_item_episode_detail);
	        if(ll != null) {
		    	ll.setVisibility(View.GONE);
		    }
			
			TextView tv = (TextView)v.findViewById(R.id.tv_item_episode_detail);
	    	if(tv != null) {
	        	tv.setVisibility(View.GONE);
	        } 
		     
		    v.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if(mShowOnClickListener != null) {
	            		mShowOnClickListener.showClicked(show);
	            	}
	            }
	        });
		    
	    }else{
	   		// In text mode with a header, row 0 is the title and row n shows item n - 1; e.g. rows
	   		// 1-3 map to shows 0-2.
	   		if(position == 0 && mHeader !=null) {
				v = vi.inflate(R.layout.list_item_section_title, null);
				TextView titleTextView = (TextView)v.findViewById(R.id.tv_item_section_title);
				 if(titleTextView != null) {
					 titleTextView.setText(mHeader);
			     }
		   		
	   		} else {
		   		v = vi.inflate(R.layout.list_item_std, null);
		        final Show show = this.getItem(mHeader == null ? position : position - 1);
		        updateViewWithEpisode(v, show);
	   		}
	    }

		return v;
	}

}
