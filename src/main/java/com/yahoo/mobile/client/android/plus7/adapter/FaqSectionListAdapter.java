/*
 * Lists the FAQ categories from FaqSection.categories, followed by one extra row that shows the
 * installed app version. Both kinds of row use the same list_item_std layout. getCount and getItem
 * both account for that trailing row, and getView tells the two kinds apart by comparing the
 * position with the category count. Taps on a category row go to the FaqSectionOnClickListener
 * with the row's position and category. setSelectedListPosition marks one row for highlighting,
 * which getView applies only in landscape.
 */
package com.yahoo.mobile.client.android.plus7.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.pojo.FaqSection;
import com.yahoo.mobile.client.android.plus7.pojo.FaqSection.FAQCategory;

import java.util.ArrayList;
import java.util.Arrays;

public class FaqSectionListAdapter extends ArrayAdapter<FAQCategory> {
	
	public interface FaqSectionOnClickListener {
		void faqItemClicked(int position, FAQCategory faq);
	}
	
	/**
	 * Position of the highlighted category row; -1 matches no row, so nothing is highlighted until
	 * setSelectedListPosition is called.
	 */
	private int mCurrentSelectedIndex = -1;
	private ArrayList<FAQCategory> mItems = null;
	private FaqSectionOnClickListener mListener = null;
	
	public FaqSectionListAdapter(Context context, int textViewResourceId, FaqSectionOnClickListener listener) {
		super(context, textViewResourceId);
		// Copies the shared category array into this adapter's own list; the ArrayAdapter's own
		// storage stays empty, so the getCount and getItem overrides below are what define the
		// rows.
		mItems = new ArrayList<FAQCategory>(Arrays.asList(FaqSection.categories));
		mListener = listener;
	}

	@Override
	public int getCount() {
		//has an additional item for the app version
		return mItems.size() + 1;
	}
	
	@Override
	public FAQCategory getItem(int position) {
		// Returns null for the trailing version row; e.g. with 5 categories getCount is 6 and
		// getItem(5) is null.
		return position < mItems.size() ? mItems.get(position) : null;
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// Recycled views are reused as they are, so each branch below must reset the listener,
		// background and selected state left by whatever row the view showed before.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item_std, null);
		}
		
		// The version row is not selectable and has no click listener.
		if(position == mItems.size()){
			// A recycled view may still carry a category row's listener, so it is cleared here
			// rather than left in place.
			v.setOnClickListener(null);
			View llItemStdVersion = v.findViewById(R.id.ll_item_std);
			// Resets a highlight colour a recycled category row may have left on the view.
			llItemStdVersion.setBackgroundColor(getContext().getResources().getColor(R.color.black));
			TextView tt = (TextView)v.findViewById(R.id.tv_item_std_title);
			if(tt != null) {
				v.setSelected(false);
				PackageManager manager = getContext().getPackageManager();
		        // Kept as the displayed value when the package lookup below fails.
		        String version = "unknown";
				try {
					PackageInfo info = manager.getPackageInfo(
					    getContext().getPackageName(), 0);
					version = info.versionName;
				} catch (NameNotFoundException e) {}
		        tt.setText("Version " + version);
			}
		}
		else {
			final FAQCategory faq = this.getItem(position);
	        //click listener
	        v.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if(mListener != null) {
	            		mListener.faqItemClicked(position, faq);
	            	}
	            }
	        });

	        TextView tt = (TextView)v.findViewById(R.id.tv_item_std_title);
	        if(tt != null) {
	        	tt.setText(faq.getTitle());
	        	// The highlight needs both a matching position and landscape orientation; in
	        	// portrait every category row is drawn unselected on black.
	        	if (mCurrentSelectedIndex == position
	    				&& getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        		v.setSelected(true);
	        		View llItemStd = v.findViewById(R.id.ll_item_std);
	        		llItemStd.setBackgroundColor(getContext().getResources().getColor(R.color.pressed_plus7_solid));
	        	} else {
	        		v.setSelected(false);
	        		View llItemStd = v.findViewById(R.id.ll_item_std);
	        		llItemStd.setBackgroundColor(getContext().getResources().getColor(R.color.black));
	        	}
	        }
		}
		
		return v;
	}
	
	/**
	 * Only stores the index; rows pick it up the next time getView rebinds them, since this method
	 * does not notify the list.
	 */
	public void setSelectedListPosition(int select) {
		mCurrentSelectedIndex = select;
	}	
}
