package com.yahoo.android.sharing;

import android.content.Context;
import android.graphics.Bitmap;

import com.yahoo.android.sharing.services.AppIntentServiceProvider;
import com.yahoo.android.sharing.services.SharingServiceProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The YShareService API provides a simple interface to the share sheet.
 * It lists the apps that can receive the share item, forwards clicks on a
 * {@link SharingServiceProvider} and allows a custom share item per app.
 */
public class YShareService {
	private YShareAssist mYShareAssist;
	private final Map<String, ShareItemBean> mCustomShareItemsMap = new HashMap<String, ShareItemBean>();
	
	public YShareService(ShareItemBean shareItemBean, Context context) {
		// The map is passed by reference, so items added later through addCustomShareItem reach
		// the assist on the next click.
		mYShareAssist = new YShareAssist(context, shareItemBean, mCustomShareItemsMap);
	}
	
	
	/**
	 * Returns a list of the application intent ServiceProviders ordered by priority.
	 * Combines the installed apps with featured apps (i.e. apps that are "helpful" to share to).
	 * @return the list of available AppIntentServiceProvider
	 */
	public List<AppIntentServiceProvider> retrieveShareProviders() {
		// Rebuilt on every call so the list matches the apps installed now; the build must come
		// before the providers are created.
		mYShareAssist.setupApplicationList();
		return mYShareAssist.createAppIntentProviderList();
	}

	/**
	 * This will be invoked when a RegisteredServiceProvider or an AppIntentProvider is clicked.
	 * @param provider the clicked provider
	 */
	public void onServiceProviderClicked(SharingServiceProvider provider) {
		mYShareAssist.onServiceProviderClicked(provider);		
	}

	
	/**
	 * Helper function for saving images to user storage.
	 * 
	 * @param  bit the bitmap image to be saved to storage.
	 * @param  fileName the desired filename under which to store the image.
	 * @param  format the desired image format.
	 * @param  quality the quality factor to use in the compression
	 * @return String the path of the new file.
	 */
	public static String saveImageToStorage(Bitmap bit, String fileName, Bitmap.CompressFormat format, int quality) {
		return ShareDialogFragment.saveImageToStorage(bit, fileName, format, quality);
	}
	
	
	/**
	 * Add the ShareItem to be used when sharing to the application with the packageName. 
	 * @param appPackageName the package name of the application
	 * @param shareItem the item to share to that application
	 */
	public void addCustomShareItem(String appPackageName, ShareItemBean shareItem) {
		// A null package or item is ignored. A later call for the same package replaces the
		// earlier item.
		if(appPackageName != null && shareItem != null) {
			mCustomShareItemsMap.put(appPackageName, shareItem);
		}
	}


}
