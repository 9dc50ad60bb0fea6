/*
 * Builds a share panel from an inflated layout: a grid of app targets, a row of action buttons, a
 * title and an optional subtitle, with a size that adapts to the screen. When inflation finishes,
 * onFinishInflate caches the grid and the action row and may resize the inner dialog. Only after
 * that can createShareUI fill the grid through a ShareGridAdapter and registerServiceProviders
 * fill the action row. Taps in both places go to the same ServiceProviderListener, which receives
 * the provider whose item was tapped.
 */
package com.yahoo.android.sharing.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.yahoo.android.sharing.R;
import com.yahoo.android.sharing.adapter.ShareGridAdapter;
import com.yahoo.android.sharing.services.AppIntentServiceProvider;
import com.yahoo.android.sharing.services.SharingServiceProvider;

import java.util.List;

public class ShareGridLayout extends LinearLayout implements SharingUI {

    private static final String TAG = ShareGridLayout.class.getSimpleName();
    /**
     * Row that holds one inflated item per service provider. It is found in onFinishInflate and
     * stays null if the layout has no contentActionLayer view.
     */
    private LinearLayout mContentActionLayout;
    private GridView mShareGridView;
    /**
     * Inner dialog size in pixels after setShareFragmentSize resizes it. These starting values
     * remain only when no resize happens.
     */
    private int mDialogHeight = 9;
    private int mDialogWidth = 7;

    public ShareGridLayout(Context context) {
        super(context);
    }

    public ShareGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShareImageTitle(Drawable shareImageTitle) {
    }

    @Override
    public void createShareUI(List<AppIntentServiceProvider> shareIntentProviders, final ServiceProviderListener listener) {
        // Needs mShareGridView from onFinishInflate. Each grid item is an
        // AppIntentServiceProvider, and the click handler below casts it back from the adapter.
        ShareGridAdapter shareAdapter = new ShareGridAdapter(getContext(), R.layout.share_grid_item, R.id.shareItemName, shareIntentProviders);
        mShareGridView.setAdapter(shareAdapter);

        // With a null listener the grid still shows, but taps do nothing.
        if (listener != null) {
            mShareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view,
                        int position, long l) {
                    AppIntentServiceProvider appInfo = (AppIntentServiceProvider) adapterView.getItemAtPosition(position);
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

    public void setSubTitle(String subTitle) {
        TextView shareSubTitle = (TextView) findViewById(R.id.shareSubTitleView);
        // Blank or whitespace-only text hides the view entirely instead of leaving an empty line.
        // Text that is shown is trimmed.
        if (subTitle == null || subTitle.trim().equals("")) {
            shareSubTitle.setVisibility(View.GONE);
        } else {
            shareSubTitle.setVisibility(View.VISIBLE);
            shareSubTitle.setText(subTitle.trim());
        }
    }

    @Override
    public boolean isShowing() {
        // Checks only this view's own visibility, not whether a parent is hidden.
        return (this.getVisibility() == View.VISIBLE);
    }

    @Override
    public void registerServiceProviders(List<SharingServiceProvider> serviceProviders, final ServiceProviderListener listener) {
        if (serviceProviders != null && !serviceProviders.isEmpty()) {
            mContentActionLayout.setVisibility(View.VISIBLE);
            // The weight sum equals the provider count and each item below gets weight 1 with zero
            // width. Three providers therefore split the row into equal thirds.
            mContentActionLayout.setWeightSum(serviceProviders.size());

            for (final SharingServiceProvider serviceProvider : serviceProviders) {
                // The context must be set before the icon and label are read. Resource-based
                // providers resolve them through it and return null without one.
                serviceProvider.setContext(getContext());
                LayoutInflater inflater = (LayoutInflater) getContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the layout params must be set explicitly below
                // before the view is added.
                LinearLayout serviceLayout = (LinearLayout) inflater.inflate(
                        R.layout.service_provider_item, null);

                ImageView serviceIconView = (ImageView) serviceLayout
                        .findViewById(R.id.serviceProviderIcon);
                serviceIconView.setImageDrawable(serviceProvider.getActionIcon());
                TextView serviceLabelView = (TextView) serviceLayout
                        .findViewById(R.id.serviceProviderLabel);
                serviceLabelView.setText(serviceProvider.getActionLabel());

                serviceLayout.setLayoutParams(new TableLayout.LayoutParams(0,
                        LayoutParams.MATCH_PARENT, 1));
                mContentActionLayout.addView(serviceLayout);
                LinearLayout innerServiceProviderLayout = (LinearLayout) serviceLayout.
                        findViewById(R.id.serviceProviderInnerLayout);
                if (listener != null) {
                    // The listener is attached to the inner layout, so taps register on that view
                    // and not on the whole item.
                    innerServiceProviderLayout.setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            listener.onServiceProviderClicked(serviceProvider);
                        }
                    });
                }
            }
        } else {
            // A null or empty list hides the whole row.
            mContentActionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LinearLayout contentActionLayout = (LinearLayout) findViewById(R.id.contentActionLayer);
        // The null checks leave the fields unchanged when the inflated layout lacks these ids.
        if (contentActionLayout != null) {
            mContentActionLayout = contentActionLayout;
        }
        GridView shareGrid = (GridView) findViewById(R.id.appGrid);
        if (shareGrid != null) {
            mShareGridView = shareGrid;
        }


        setShareFragmentSize();
    }

    /**
     * Resizes the inner dialog to a fraction of the screen when its fixed size plus padding will
     * not fit, or when the device is in landscape. Otherwise the layout's own dimensions stay in
     * force.
     */
    private void setShareFragmentSize() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int screenWidth = metrics.widthPixels;
        final int screenHeight = metrics.heightPixels;
        int basePadding = getContext().getResources().
                getDimensionPixelSize(R.dimen.shareBasePadding);
        int currentHeight = basePadding
                + getContext().getResources().getDimensionPixelSize(
                        R.dimen.innerDialogHeight);
        int currentWidth = basePadding
                + getContext().getResources().getDimensionPixelSize(
                        R.dimen.innerDialogWidth);
        // Any one condition triggers the resize, so landscape always uses the screen-relative size
        // even when the fixed size would fit.
        if (currentWidth > screenWidth
                || currentHeight > screenHeight
                || getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            mDialogWidth = getResources().getInteger(R.integer.sharing_grid_dialog_width);
            mDialogHeight = getResources().getInteger(R.integer.sharing_grid_dialog_height);
            LinearLayout innerLayout = (LinearLayout) findViewById(R.id.innerShareDialogLayout);
            // The integer resources are read as tenths of the screen: a value of 8 on a
            // 1080-pixel-wide screen gives 8 * 1080 / 10 = 864. Multiplying first leaves integer
            // truncation to the final step.
            mDialogWidth = mDialogWidth * screenWidth / 10;
            mDialogHeight = mDialogHeight * screenHeight / 10;
            innerLayout.setLayoutParams(new LinearLayout.LayoutParams(mDialogWidth,
                    mDialogHeight));
        }
    }
}
