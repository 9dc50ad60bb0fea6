/*
 * Builds the ordered list of share targets for a share sheet, and sends a tapped target the item
 * it should share. The constructor reads package names from string resources and fills a
 * package-to-rank map. Unless the partner-name resource marks a partner build, it also registers
 * the mail app as a featured entry that is not installed. setupApplicationList must run before
 * createAppIntentProviderList. It queries the activities that accept ACTION_SEND for the item's
 * MIME type, turns each into a ranked installed entry, adds any featured entries still unmatched,
 * and sorts by rank. onServiceProviderClicked then gives the provider either the default item or a
 * per-package override.
 */
package com.yahoo.android.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.yahoo.android.sharing.services.AppIntentServiceProvider;
import com.yahoo.android.sharing.services.SharingServiceProvider;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YShareAssist {
    /**
     * Stateless comparator, shared by every instance, that sorts mShareApplications by ascending
     * app order.
     */
    private static final ShareListComparator COMPARATOR = new ShareListComparator();

    // Sort order of the pre-defined apps; lower values come first
    private static final int yMailPosition = 1;
    private static final int twitterPosition = 2;
    private static final int facebookPosition = 3;
    private static final int tumblrPosition = 4;
    private static final int flickrPosition = 5;
    /**
     * Rank given to any installed app whose package is not in mAppPositionMap, so it sorts after
     * every predefined rank (1 to 5).
     */
    private static final int APP_DEFAULT_POSITION = 7;

    /**
     * A partner name equal to this value is treated like an empty name, meaning not a partner
     * build.
     */
    private static final String PARTNER_YAHOO = "yahoo";
    private static final String TAG = "Share";

    /**
     * Display name for the featured mail entry; no installed label is loaded for it.
     */
    private String mYmail;
    private String mFacebookPackage;
    private String mTwitterPackage;
    private String mTumblrPackage;
    private String mYmailPackage;
    private String mFlickrPackage;

    private Context mContext;

    private ShareItemBean mShareItemBean;
    /**
     * When the constructor receives a map, this field refers to that same map object, so entries
     * the caller adds later are still seen at click time.
     */
    private Map<String, ShareItemBean> mCustomShareItems = new HashMap<String, ShareItemBean>();
    /**
     * Rebuilt on each buildShareSheetList call and read by createAppIntentProviderList.
     */
    private List<ApplicationInfo> mShareApplications = new ArrayList<ApplicationInfo>();
    private Map<String, Integer> mAppPositionMap = new HashMap<String, Integer>();
    /**
     * Featured entries that have not yet been matched against an installed package.
     */
    private Map<String, ApplicationInfo> mFeaturedAppMap = new HashMap<String, ApplicationInfo>();

    private String mPartnerApp = "";

    /**
     * The order of these steps matters: the context must be set before initializeAppStrings reads
     * resources, and the package fields must be loaded before positioning and featuring use them
     * as keys.
     */
    public YShareAssist(Context context, ShareItemBean shareItemBean, Map<String, ShareItemBean> customShareItemMap) {
        mContext = context;
        this.mShareItemBean = shareItemBean;
        initializeAppStrings();
        initializeAppPositioning();
        initializeFeaturedApps();

        if (customShareItemMap != null) {
            mCustomShareItems = customShareItemMap;
        }

    }

    /* ---------- Initialization ---------- */

    private void initializeAppStrings() {
        // Each package field comes from a string resource, and these exact values become the keys
        // of mAppPositionMap and mFeaturedAppMap.
        mFacebookPackage = getContext().getResources().getString(R.string.sharing_facebook_package);
        mTumblrPackage = getContext().getResources().getString(R.string.sharing_tumblr_package);
        mYmail = getContext().getResources().getString(R.string.sharing_yahoo_mail_app_name);
        mYmailPackage = getContext().getResources().getString(R.string.sharing_yahoo_mail_package);
        mTwitterPackage = getContext().getResources().getString(R.string.sharing_twitter_package);
        mFlickrPackage = getContext().getResources().getString(R.string.sharing_flickr_package);
    }

    private void initializeAppPositioning() {
        // Set the position of the pre-defined apps
        setAppPosition(mFacebookPackage, facebookPosition);
        setAppPosition(mTumblrPackage, tumblrPosition);
        setAppPosition(mYmailPackage, yMailPosition);
        setAppPosition(mTumblrPackage, tumblrPosition);
        setAppPosition(mTwitterPackage, twitterPosition);
        setAppPosition(mFlickrPackage, flickrPosition);
    }

    private void initializeFeaturedApps() {
        // If this is not a partner app, feature Yahoo Mail as a share option.
        if (!isPartnerApp()) {
            addFeaturedAppToShareSheet(mYmailPackage, mYmail, yMailPosition);
        }
    }

	/**
	 * Returns true only if the name is non-blank and not exactly PARTNER_YAHOO; "" or spaces give
	 * false. The comparison is case-sensitive and the trim is used only for the blank check, so an
	 * upper-case or padded variant counts as a partner.
	 */
	private boolean isPartnerApp() {
		mPartnerApp = mContext.getString(R.string.SB_PARTNER_NAME);
		return !mPartnerApp.trim().equals("") && !mPartnerApp.equals(PARTNER_YAHOO);
	}

    /**
     * The MIME type decides which activities are listed: image items query "image/jpeg" and all
     * other items query "text/plain".
     */
    protected void setupApplicationList() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        if (mShareItemBean instanceof ShareImageItemBean) {
            sendIntent.setType("image/jpeg");
        } else {
            sendIntent.setType("text/plain");
        }
        // queryIntentActivities returns one ResolveInfo per matching activity, so an app with two
        // share activities produces two entries.
        List<ResolveInfo> installedAppList = getContext().getPackageManager().queryIntentActivities(sendIntent, 0);
        buildShareSheetList(installedAppList);
    }
	
	
	/**
	 * Create the intentServiceProvider list from the app list to be used in sharing
	 * @return the providers, in share sheet order
	 */
	protected List<AppIntentServiceProvider> createAppIntentProviderList()
	{
		// pos is the 0-based index in the sorted list, so provider i corresponds to row i of the
		// sheet.
		List<AppIntentServiceProvider> appServiceProviders = new ArrayList<AppIntentServiceProvider>(mShareApplications.size());
		int pos = 0;
		for(ApplicationInfo appInfo:mShareApplications) {
			appServiceProviders.add(new AppIntentServiceProvider(appInfo, pos++));
		}
		return appServiceProviders;
	}
	
	/* ---------- Application List ----------*/
	private void buildShareSheetList(List<ResolveInfo> instAppList) {
		// Cleared so that repeated calls do not duplicate entries.
		mShareApplications.clear();
		PackageManager pm = getContext().getPackageManager();
		int appPriority;
		for (ResolveInfo appInfo : instAppList) {
			String packageName = appInfo.activityInfo.applicationInfo.packageName;
			// An installed package replaces its featured entry. The removal lasts for this
			// instance, so a package matched once is not offered again as a non-installed entry on
			// later calls.
			mFeaturedAppMap.remove(packageName);
			// The mail package gets rank 1; a package missing from the map gets 7.
			if (mAppPositionMap.containsKey(packageName)) {
				appPriority = mAppPositionMap.get(packageName);
			} else {
				appPriority = APP_DEFAULT_POSITION;
			}
			addInstalledAppToShareSheet(pm, packageName, appInfo, appPriority);
		}

		// add the featured apps that are not installed, if they have an icon
		for (ApplicationInfo nonInstalledAppBean : mFeaturedAppMap.values()) {
			if (nonInstalledAppBean.getAppDrawableIcon() != null) {
				mShareApplications.add(nonInstalledAppBean);
			}
		}
		// Collections.sort is stable, so entries of equal rank (for example all apps at 7) keep
		// the query order, with featured entries placed after installed ones.
		Collections.sort(mShareApplications, COMPARATOR);
	}

    /**
     * Featured entries carry only a name, package and rank; no icon or ResolveInfo is set here.
     */
    private void addFeaturedAppToShareSheet(String packageName, String appName, int appOrder) {
        ApplicationInfo appInfoBean = new ApplicationInfo();
        appInfoBean.setAppInstalled(false);
        appInfoBean.setAppName(appName);
        appInfoBean.setPackageName(packageName);
        appInfoBean.setAppOrder(appOrder);
        mFeaturedAppMap.put(packageName, appInfoBean);
    }

    /**
     * Installed entries load their label and icon through the package manager and keep the
     * ResolveInfo, which featured entries lack.
     */
    private void addInstalledAppToShareSheet(PackageManager pm, String packageName, ResolveInfo appInfo, int appOrder) {
        ApplicationInfo appInfoBean = new ApplicationInfo();
        // Set the package
        appInfoBean.setAppInstalled(true);
        appInfoBean.setPackageName(packageName);
        appInfoBean.setAppName(appInfo.loadLabel(pm).toString());
        appInfoBean.setAppDrawableIcon(appInfo.loadIcon(pm));
        appInfoBean.setResolveInfo(appInfo);
        appInfoBean.setAppOrder(appOrder);
        mShareApplications.add(appInfoBean);
    }

    /**
     * A later call for the same package overwrites the earlier rank.
     */
    private void setAppPosition(String packageName, Integer position) {
        mAppPositionMap.put(packageName, position);
    }

    /* --------------- ACTIONS ---------------*/

    private Context getContext() {
        return mContext;
    }
 

    /**
     * Lets the clicked provider handle the share item.
     * @param serviceProvider The Provider that was clicked on.
     */
    public void onServiceProviderClicked(SharingServiceProvider serviceProvider) {
        // A null provider is only logged, and nothing is shared.
        if (serviceProvider == null) {
           Log.w(TAG, "Share provider is null");
           return;
        }
        // The context is set before handleShareItem so the provider can use it while sharing.
        serviceProvider.setContext(getContext());
        ShareItemBean shareItemBean = mShareItemBean;

        // See if the provider of the action is an app with a custom ShareItemBean to be used when sharing
        if (serviceProvider instanceof AppIntentServiceProvider) {
            String pacakgeName = ((AppIntentServiceProvider) serviceProvider).getApplicationInfo().getPackageName();
            if (mCustomShareItems.get(pacakgeName) != null) {
                shareItemBean = mCustomShareItems.get(pacakgeName);
            }
        }
        serviceProvider.handleShareItem(shareItemBean);
    }
    
	@SuppressFBWarnings(justification="The underlying object on which the comparator is used does not need to be serialized", value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE")
    private static class ShareListComparator implements Comparator<ApplicationInfo> {

        @Override
        public int compare(ApplicationInfo info1, ApplicationInfo info2) {
            // Negative when info1 ranks first: ranks 1 and 7 give -6, so the mail entry sorts
            // ahead.
            return info1.getAppOrder() - info2.getAppOrder();
        }
    }
	
}
