/*
 * Declares the activity-scoped Dagger component that fills the injectable fields of activities,
 * fragments, services, a content provider, a dialog and a helper from the bindings AppComponent
 * exposes. It both depends on AppComponent and extends it, so it re-exposes every AppComponent
 * provision and inject method. DaggerActivityComponent implements it by forwarding each of those
 * to the AppComponent passed to its builder.
 */
package com.yahoo.mobile.client.android.plus7.di.component;

import com.yahoo.mobile.client.android.plus7.di.scope.ActivityScope;
import com.yahoo.mobile.client.android.plus7.notification.NotificationSettings;
import com.yahoo.mobile.client.android.plus7.notification.Plus7RegistrationIntentService;
import com.yahoo.mobile.client.android.plus7.provider.SearchContentProvider;
import com.yahoo.mobile.client.android.plus7.ui.activity.BaseActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.BaseDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.ui.dialogs.MobileDataDialog;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BaseDialogFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BaseListFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BrowseAllListFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.CDPFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.HomeScreenFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.LegacyEpisodeListFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.LiveVideoFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.Plus7BaseFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.PostcodeFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.SettingsFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.ShowListFragment;
import com.yahoo.mobile.client.android.plus7.util.LocationHelper;
import com.yahoo.mobile.client.android.videoplayer.VideoPlayActivity;
import com.yahoo.mobile.client.android.y7updatecheck.UpdateCheckerService;

import dagger.Component;

/**
 * ActivityScope marks this component's lifetime, but the implementation caches nothing per scope,
 * so each provision goes back to AppComponent.
 */
@ActivityScope
@Component(
        dependencies = AppComponent.class
)
public interface ActivityComponent extends AppComponent {
    /**
     * Each inject method fills the members of the declared parameter type and its supertypes;
     * fields declared only on a subclass of that type are not set.
     */
    void inject(MainActivity activity);
    void inject(SearchContentProvider searchContentProvider);
    void inject(BaseActivity baseActivity);
    void inject(Plus7BaseFragment plus7BaseFragment);
    void inject(ShowListFragment showListFragment);
    void inject(CDPFragment cdpFragment);
    void inject(HomeScreenFragment homeScreenFragment);
    void inject(LegacyEpisodeListFragment legacyEpisodeListFragment);
    void inject(LiveVideoFragment liveVideoFragment);
    void inject(BaseDetailActivity baseDetailActivity);
    void inject(EpisodeDetailActivity episodeDetailActivity);
    void inject(PostcodeFragment postcodeFragment);
    /**
     * BaseDialogFragment and BaseListFragment have no members to inject, so the implementation
     * uses a no-op injector for both.
     */
    void inject(BaseDialogFragment baseDialogFragment);
    void inject(BaseListFragment baseListFragment);
    void inject(BrowseAllListFragment browseAllListFragment);
    void inject(NotificationSettings notificationSettings);
    void inject(SettingsFragment settingsFragment);
    void inject(UpdateCheckerService updateCheckerService);
    void inject(Plus7RegistrationIntentService plus7RegistrationIntentService);
    void inject(LocationHelper locationHelper);
    void inject(VideoPlayActivity videoPlayActivity);
    void inject(MobileDataDialog mobileDataDialog);
}
