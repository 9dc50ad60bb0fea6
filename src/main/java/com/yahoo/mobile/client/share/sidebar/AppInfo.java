/*
 * Parcelable value holding an app's store id, display name, installed flag and analytics tracking
 * info. writeToParcel writes these four fields in the same order in which CREATOR reads them back,
 * so the two must change together.
 */
package com.yahoo.mobile.client.share.sidebar;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.share.sidebar.util.Analytics;

public class AppInfo implements Parcelable {

	/**
	 * App ID in the app store
	 */
	private final String appId;
	
	/**
	 * Application friendly name
	 */
	private final String appName;
	
	/**
	 * True if locally installed app, false otherwise
	 */
	private final boolean installed;

	/**
	 * Used to log the app to analytics
	 */
    private final Analytics.ItemTrackingInfo itemTrackingInfo;

	/**
	 * Reads the id, the name, a byte taken as true when above 0, and the tracking info, in the
	 * order writeToParcel writes them.
	 */
	public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {

		@Override
		public AppInfo createFromParcel(final Parcel source) {
			return new AppInfo(source.readString(), source.readString(), source
					.readByte() > 0, (Analytics.ItemTrackingInfo)source.readParcelable(getClass().getClassLoader()));
		}

		@Override
		public AppInfo[] newArray(final int size) {
			return new AppInfo[size];
		}
	};

	/* package-private */AppInfo(final String appId, final String appName, final boolean installed, Analytics.ItemTrackingInfo info) {
		this.appId = appId;
		this.appName = appName;
		this.installed = installed;
		this.itemTrackingInfo = info;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public Analytics.ItemTrackingInfo getItemTrackingInfo()
	{
	    return itemTrackingInfo;
	}

	public boolean isInstalled() {
		return installed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(appId);
		dest.writeString(appName);
		// The flag is written as a single byte, 1 or 0, and read back by the greater-than-zero
		// test in CREATOR.
		dest.writeByte((byte) (isInstalled() ? 1 : 0));
		dest.writeParcelable(itemTrackingInfo, flags);
	}

}
