/*
 * Custom LinearLayout for the share dialog. It sizes an inner area to a fraction of the screen,
 * fills a ListView with share apps and a bar with service-provider actions, and forwards taps to a
 * ServiceProviderListener. onFinishInflate finds the list and the bar and sets the first size.
 * createShareUI may then shrink short lists to wrap their content and turn off bar animation. When
 * providers exist, registerServiceProviders adds one equal-width cell each plus a fling listener
 * on the list that slides the bar away on upward flings and back on downward ones.
 */
package com.yahoo.android.sharing.layout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.yahoo.android.sharing.R;
import com.yahoo.android.sharing.adapter.ShareListAdapter;
import com.yahoo.android.sharing.services.AppIntentServiceProvider;
import com.yahoo.android.sharing.services.SharingServiceProvider;

import java.util.List;

/**
 * Share dialog layout: a list of share apps and a bar of service provider actions.
 */
public class ShareDialogLayout extends LinearLayout implements SharingUI {

    private ListView mShareList;
    private LinearLayout mContentActionLayout;
    /**
     * Cleared by resizeShareDialogFragment and checked before every fling animation.
     */
    private boolean mAnimateServiceProvider = true;
    
    /**
     * These fields briefly hold resource ratios, then pixel sizes once setShareFragmentSize has
     * run; the width is reused when the dialog wraps its content.
     */
    private int mHeightRatio = 9;
    private int mWidthRatio = 9;
    
    /**
     * Field initializers run after LinearLayout's constructor has stored the context, so
     * getContext works here. For the threshold, densityDpi 480 gives 20*480/160 + 0.5 = 60.5,
     * which the cast truncates to 60 px, so the +0.5 rounds to nearest.
     */
    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
	// Minimum fling distance of 20dp, in pixels
	int REL_SWIPE_MIN_DISTANCE = (int) (20.0f * dm.densityDpi / 160.0f + 0.5);

	public ShareDialogLayout(Context context) {
		super(context);
	}

	public ShareDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If a view is missing, its field stays null; createShareUI and registerServiceProviders
        // need both views to be present.
        LinearLayout temp = (LinearLayout) findViewById(R.id.contentActionLayer);
        if (temp != null) {
            mContentActionLayout = temp;
        }
        
        ListView tempList = (ListView) findViewById(R.id.shareList);
        if (tempList != null) {
        	mShareList = tempList;
        } 
        // Sizing runs after inflation because it needs the innerShareDialogLayout child.
        setShareFragmentSize();
    }
    
	private void setShareFragmentSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		mWidthRatio = getResources().getInteger(R.integer.sharing_dialog_width);
		mHeightRatio = getResources().getInteger(R.integer.sharing_dialog_height);
		LinearLayout innerLayout = (LinearLayout) findViewById(R.id.innerShareDialogLayout);
		// The ratios are given in tenths of the screen size
		mWidthRatio = (mWidthRatio * width) / 10;
		mHeightRatio = (mHeightRatio * height) / 10;
		innerLayout.setLayoutParams(new LayoutParams(mWidthRatio,
				mHeightRatio));
	}

	@Override
	public void createShareUI(List<AppIntentServiceProvider> shareIntentProviders,
			final ServiceProviderListener listener) {

		ShareListAdapter shareAdapter = new ShareListAdapter(getContext(),
				R.layout.share_list_item, R.id.shareItemName, shareIntentProviders);
		// Resizing runs before setAdapter because it may add a footer, and older platform versions
		// require addFooterView to be called before setAdapter.
		resizeShareDialogFragment(shareIntentProviders.size());

		mShareList.setAdapter(shareAdapter);

		// With a null listener, rows do nothing when tapped.
		if (listener != null) {
			mShareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position,long l) {
					AppIntentServiceProvider appInfo = (AppIntentServiceProvider) adapterView
							.getItemAtPosition(position);
					listener.onServiceProviderClicked(appInfo);
				}
			});
		}
	}

    @Override
    public void setTitle(String title) {
        TextView shareTitle = (TextView) findViewById(R.id.shareTitleView);
        shareTitle.setText(title);
    }

    @Override
	public void registerServiceProviders(List<SharingServiceProvider> serviceProviders,
			final ServiceProviderListener listener) {
		// For a null or empty list the bar is hidden and no gesture listener is attached, so
		// flings never move it.
		if (serviceProviders != null && !serviceProviders.isEmpty()) {
			mContentActionLayout.setVisibility(View.VISIBLE);
			mShareList.setOnTouchListener(getGestureListener());
			// A weight sum equal to the count, with weight 1 per cell, gives equal widths; three
			// providers get a third each.
			mContentActionLayout.setWeightSum(serviceProviders.size());

			for (final SharingServiceProvider serviceProvider : serviceProviders) {
				// The context is set before getActionIcon and getActionLabel are read.
				serviceProvider.setContext(getContext());
				// Add all the views
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with a null parent drops the XML root's layout params, so explicit
				// params are set below.
				LinearLayout serviceLayout = (LinearLayout) inflater.inflate(
						R.layout.service_provider_item, null);
				ImageView serviceIconView = (ImageView) serviceLayout
						.findViewById(R.id.serviceProviderIcon);
				serviceIconView.setImageDrawable(serviceProvider.getActionIcon());

				TextView serviceLabelView = (TextView) serviceLayout
						.findViewById(R.id.serviceProviderLabel);
				serviceLabelView.setText(serviceProvider.getActionLabel());

				// A width of 0 with weight 1 lets the weight decide the width.
				// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the bar accepts
				// it.
				serviceLayout.setLayoutParams(new TableLayout.LayoutParams(0,
						TableLayout.LayoutParams.MATCH_PARENT, 1f));

				mContentActionLayout.addView(serviceLayout);
				// add the service provider action to the Service Provider layout
				LinearLayout innerServiceProviderLayout = (LinearLayout) serviceLayout
						.findViewById(R.id.serviceProviderInnerLayout);
				// The click is bound to the inner layout, not the whole cell.
				if (listener != null) {
					innerServiceProviderLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onServiceProviderClicked(serviceProvider);
						}
					});
				}
			}
		} else{
			mContentActionLayout.setVisibility(View.GONE);
		}
	}
    
    private void resizeShareDialogFragment(int appCount) {
		LinearLayout innerLayout = (LinearLayout) findViewById(R.id.innerShareDialogLayout);
		int itemThreshold = getResources().getInteger(R.integer.sharing_item_threshold);
		// For example, with a threshold of 6 and 4 apps the dialog wraps its content. Before
		// Honeycomb it always does, because android.animation is not available there. Otherwise
		// the height stays at the screen fraction.
		if (appCount < itemThreshold
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mAnimateServiceProvider = false;
			addFooterToShareList();
			innerLayout.setLayoutParams(new LayoutParams(mWidthRatio, LayoutParams.WRAP_CONTENT));
		}
    }
    
	private void addFooterToShareList() {
		// This guard stops a repeated createShareUI call from stacking a second footer.
		if (mShareList.getFooterViewsCount() == 0) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout footerView = (LinearLayout) inflater.inflate(R.layout.footer_layout,
					null);

			// The footer is disabled and its click listener cleared.
			footerView.setEnabled(false);
			footerView.setOnClickListener(null);
			mShareList.addFooterView(footerView);
		}
	}

	private OnTouchListener getGestureListener() {
		// onFling returns false, so a fling is not consumed here and the list still scrolls.
		final GestureDetector gestureDetector = new GestureDetector(getContext(),
				new MyGestureDetector());
		OnTouchListener gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		return gestureListener;
	}

    // Hides the service provider bar on an upward fling and shows it again on a downward fling
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * True while the bar is slid away; it stops repeated flings in one direction from
         * animating again.
         */
        boolean scrollDown = false;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // The detector can pass a null e1 when it did not see the down event.
            if (e1 != null && e2 != null && mAnimateServiceProvider) {
                // e1 below e2 on screen means the finger moved up: y values 500 then 400 with a
                // threshold of 60 give 100 > 60, so the bar is hidden.
                if (e1.getY() - e2.getY() > REL_SWIPE_MIN_DISTANCE) {
                    if (!scrollDown) {
                        closeSPIbarAnimation(mContentActionLayout);
                        scrollDown = true;
                    }

                } else if (e2.getY() - e1.getY() > REL_SWIPE_MIN_DISTANCE) {
                    if (scrollDown) {
                        openSPIbarAnimation(mContentActionLayout);
                        scrollDown = false;

                    }
                }
            }
            return false;
        }
    }

    private void closeSPIbarAnimation(View spiView) {
        AnimatorSet animSet = new AnimatorSet();
        // Setting y to getBottom()+10 puts the bar's top 10 px below its laid-out bottom, sliding
        // it out of its slot over 500 ms.
        animSet.playTogether(ObjectAnimator.ofFloat(spiView, "y", spiView.getBottom() + 10));
        animSet.setDuration(500).start();
    }

    private void openSPIbarAnimation(View spiView) {
        AnimatorSet animSet = new AnimatorSet();
        // Returning y to getTop() undoes the slide and puts the bar back at its laid-out position.
        animSet.playTogether(ObjectAnimator.ofFloat(spiView, "y", spiView.getTop()));
        animSet.setDuration(500).start();
    }

    @Override
    public boolean isShowing() {
        // Only VISIBLE counts; INVISIBLE and GONE both return false.
        return getVisibility() == View.VISIBLE;
    }
}
