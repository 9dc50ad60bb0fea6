package com.yahoo.android.sharing.layout;

import com.yahoo.android.sharing.services.AppIntentServiceProvider;
import com.yahoo.android.sharing.services.SharingServiceProvider;

import java.util.List;

/**
 * The view of the share dialog: the apps to share with, and a bar of other actions (service
 * providers). Implemented by {@link ShareDialogLayout} (a list) and {@link ShareGridLayout} (a
 * grid).
 */
public interface SharingUI {

    /**
     * Told which app or action the user picked.
     */
    public interface ServiceProviderListener {

        public void onServiceProviderClicked(SharingServiceProvider serviceProvider);
    }

    /**
     * Shows the apps that can receive the share.
     */
    public void createShareUI(List<AppIntentServiceProvider> shareIntentProviders,
                              ServiceProviderListener listener);

    public void setTitle(String title);

    /**
     * Shows the other actions, such as copy; an empty list hides their bar.
     */
    public void registerServiceProviders(List<SharingServiceProvider> serviceProviders,
                                         ServiceProviderListener listener);

    public boolean isShowing();
}
