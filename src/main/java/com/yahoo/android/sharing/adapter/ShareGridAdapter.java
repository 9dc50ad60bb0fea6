/*
 * Grid adapter that fills each cell with its provider's app icon and name, drawing the row layout
 * from the resource passed to the constructor. A cell with no icon is kept in place, so cells stay
 * aligned.
 */
package com.yahoo.android.sharing.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.android.sharing.ApplicationInfo;
import com.yahoo.android.sharing.R;
import com.yahoo.android.sharing.services.AppIntentServiceProvider;

import java.util.List;

public class ShareGridAdapter extends ArrayAdapter<AppIntentServiceProvider> {

	public ShareGridAdapter(Context context, int resource, int textViewResourceId,
			List<AppIntentServiceProvider> hybridAppList) {
		super(context, resource, textViewResourceId, hybridAppList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
	    if (vi == null) {
	    	// ArrayAdapter inflates the constructor's resource only when there is no recycled
	    	// view, and that layout must contain shareItemImage and shareItemName.
	    	vi = super.getView(position, convertView, parent);
	    }
	    ApplicationInfo appInfoBean = getItem(position).getApplicationInfo();
	    Drawable shareIconDrawable = appInfoBean.getAppDrawableIcon();
	    String shareItemName = appInfoBean.getAppName(); 
	    
	    ImageView shareAppIconImageView = (ImageView) vi.findViewById(R.id.shareItemImage);
	    // Visibility is set in both branches because a recycled cell may keep the state of its
	    // previous item.
	    if (shareIconDrawable != null) {
	    	shareAppIconImageView.setImageDrawable(shareIconDrawable);
	    	shareAppIconImageView.setVisibility(View.VISIBLE);
	    } else {
	    	// INVISIBLE rather than GONE keeps the icon's space, so names line up with their
	    	// neighbours.
	    	shareAppIconImageView.setVisibility(View.INVISIBLE);
	    }
	    TextView shareItemTextView = (TextView) vi.findViewById(R.id.shareItemName);
	    shareItemTextView.setText(shareItemName);
	    
	    return vi;
	}
}
