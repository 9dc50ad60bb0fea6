package com.yahoo.mobile.client.share.sidebar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the app wants the apps section shown, as read from the menu XML's apps element. Passed to
 * SidebarMenuFragment in its arguments, so it is Parcelable.
 */
public class AppsSectionCustomization implements Parcelable {

    /**
     * The visibility attribute as written in the menu XML; null until one is read.
     */
    private String visibility;

    public static final Creator<AppsSectionCustomization> CREATOR = new Creator<AppsSectionCustomization>() {

        @Override
        public AppsSectionCustomization createFromParcel(final Parcel source) {
            AppsSectionCustomization custom = new AppsSectionCustomization();
            custom.setVisibility(source.readString());
            return custom;
        }

        @Override
        public AppsSectionCustomization[] newArray(final int size) {
            return new AppsSectionCustomization[size];
        }
    };

    public AppsSectionCustomization() {
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(visibility);
    }
}
