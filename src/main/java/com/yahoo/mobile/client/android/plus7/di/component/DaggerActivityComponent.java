/*
 * Implements ActivityComponent by routing every dependency through the AppComponent handed to its
 * Builder. initialize first wraps each AppComponent provision method in a Factory that calls it on
 * every get() and rejects a null result, then builds one MembersInjector per injectable class from
 * those Factories. Provision methods read straight from the Factories, and each inject method
 * passes its target to the matching MembersInjector, or to a no-op injector for DataModel,
 * BaseDialogFragment and BaseListFragment. Nothing is cached here, so whether two calls yield the
 * same object depends on the AppComponent.
 */
package com.yahoo.mobile.client.android.plus7.di.component;

import android.content.Context;

import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;
import com.yahoo.mobile.client.android.plus7.controller.DataController;
import com.yahoo.mobile.client.android.plus7.controller.DataController_MembersInjector;
import com.yahoo.mobile.client.android.plus7.database.DataModel;
import com.yahoo.mobile.client.android.plus7.notification.NotificationSettings;
import com.yahoo.mobile.client.android.plus7.notification.NotificationSettings_MembersInjector;
import com.yahoo.mobile.client.android.plus7.notification.Plus7RegistrationIntentService;
import com.yahoo.mobile.client.android.plus7.notification.Plus7RegistrationIntentService_MembersInjector;
import com.yahoo.mobile.client.android.plus7.provider.SearchContentProvider;
import com.yahoo.mobile.client.android.plus7.provider.SearchContentProvider_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.activity.BaseActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.BaseActivity_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.activity.BaseDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.BaseDetailActivity_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.dialogs.MobileDataDialog;
import com.yahoo.mobile.client.android.plus7.ui.dialogs.MobileDataDialog_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BaseDialogFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BaseListFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BrowseAllListFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BrowseAllListFragment_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.fragment.CDPFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.CDPFragment_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.fragment.HomeScreenFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.HomeScreenFragment_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.fragment.LegacyEpisodeListFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.LegacyEpisodeListFragment_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.fragment.LiveVideoFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.LiveVideoFragment_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.fragment.Plus7BaseFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.Plus7BaseFragment_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.fragment.PostcodeFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.PostcodeFragment_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.fragment.SettingsFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.SettingsFragment_MembersInjector;
import com.yahoo.mobile.client.android.plus7.ui.fragment.ShowListFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.ShowListFragment_MembersInjector;
import com.yahoo.mobile.client.android.plus7.util.LocationHelper;
import com.yahoo.mobile.client.android.plus7.util.LocationHelper_MembersInjector;
import com.yahoo.mobile.client.android.plus7.util.Y7AnalyticsHelper;
import com.yahoo.mobile.client.android.plus7.util.Y7AnalyticsHelper_MembersInjector;
import com.yahoo.mobile.client.android.videoplayer.VideoPlayActivity;
import com.yahoo.mobile.client.android.videoplayer.VideoPlayActivity_MembersInjector;
import com.yahoo.mobile.client.android.y7updatecheck.UpdateCheckerService;
import com.yahoo.mobile.client.android.y7updatecheck.UpdateCheckerService_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class DaggerActivityComponent implements ActivityComponent {
    /**
     * One Provider per AppComponent provision method; each is set once in initialize and forwards
     * to the AppComponent on every call.
     */
    private Provider<Context> appContextProvider;
    private Provider<ApiService> apiServiceProvider;
    private Provider<OAuthApiService> oauthApiServiceProvider;
    private Provider<EventBus> eventBusProvider;
    private Provider<DataModel> dataModelProvider;
    private Provider<DataController> dataControllerProvider;
    private Provider<NotificationSettings> notificationSettingsProvider;
    private Provider<Y7AnalyticsHelper> y7analyticsProvider;
    /**
     * One injector per class with injectable members; classes with none use
     * MembersInjectors.noOp() inside their inject method instead of a field here.
     */
    private MembersInjector<DataController> dataControllerMembersInjector;
    private MembersInjector<Y7AnalyticsHelper> y7AnalyticsHelperMembersInjector;
    private MembersInjector<MainActivity> mainActivityMembersInjector;
    private MembersInjector<SearchContentProvider> searchContentProviderMembersInjector;
    private MembersInjector<BaseActivity> baseActivityMembersInjector;
    private MembersInjector<Plus7BaseFragment> plus7BaseFragmentMembersInjector;
    private MembersInjector<ShowListFragment> showListFragmentMembersInjector;
    private MembersInjector<CDPFragment> cDPFragmentMembersInjector;
    private MembersInjector<HomeScreenFragment> homeScreenFragmentMembersInjector;
    private MembersInjector<LegacyEpisodeListFragment> legacyEpisodeListFragmentMembersInjector;
    private MembersInjector<LiveVideoFragment> liveVideoFragmentMembersInjector;
    private MembersInjector<BaseDetailActivity> baseDetailActivityMembersInjector;
    private MembersInjector<EpisodeDetailActivity> episodeDetailActivityMembersInjector;
    private MembersInjector<PostcodeFragment> postcodeFragmentMembersInjector;
    private MembersInjector<BrowseAllListFragment> browseAllListFragmentMembersInjector;
    private MembersInjector<NotificationSettings> notificationSettingsMembersInjector;
    private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;
    private MembersInjector<UpdateCheckerService> updateCheckerServiceMembersInjector;
    private MembersInjector<Plus7RegistrationIntentService> plus7RegistrationIntentServiceMembersInjector;
    private MembersInjector<LocationHelper> locationHelperMembersInjector;
    private MembersInjector<VideoPlayActivity> videoPlayActivityMembersInjector;
    private MembersInjector<MobileDataDialog> mobileDataDialogMembersInjector;

    /**
     * Private so that instances come only from Builder.build, which has already checked that
     * appComponent is set; the assert runs only when Java assertions are enabled.
     */
    private DaggerActivityComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    /**
     * Callers set appComponent on the returned Builder, then call build.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fills every field exactly once. Providers are assigned first because the MembersInjector
     * creations below take them as arguments; moving an injector above a provider it uses would
     * hand it a null.
     */
    private void initialize(final Builder builder) {

        this.appContextProvider =
                new Factory<Context>() {
                    // Read when this Factory is created, so a later appComponent call on the same
                    // Builder does not change an already-built component.
                    private final AppComponent appComponent = builder.appComponent;

                    @Override
                    public Context get() {
                        // If AppComponent returns null, checkNotNull throws a NullPointerException
                        // with this message instead of letting null reach an injected field.
                        return Preconditions.checkNotNull(
                                appComponent.appContext(), "Cannot return null from a non-@Nullable component method");
                    }
                };

        // Same pattern as the context Factory: no memoization, so each get() calls apiService() on
        // the AppComponent again.
        this.apiServiceProvider =
                new Factory<ApiService>() {
                    private final AppComponent appComponent = builder.appComponent;

                    @Override
                    public ApiService get() {
                        return Preconditions.checkNotNull(
                                appComponent.apiService(), "Cannot return null from a non-@Nullable component method");
                    }
                };

        this.oauthApiServiceProvider =
                new Factory<OAuthApiService>() {
                    private final AppComponent appComponent = builder.appComponent;

                    @Override
                    public OAuthApiService get() {
                        return Preconditions.checkNotNull(
                                appComponent.oauthApiService(),
                                "Cannot return null from a non-@Nullable component method");
                    }
                };

        this.eventBusProvider =
                new Factory<EventBus>() {
                    private final AppComponent appComponent = builder.appComponent;

                    @Override
                    public EventBus get() {
                        return Preconditions.checkNotNull(
                                appComponent.eventBus(), "Cannot return null from a non-@Nullable component method");
                    }
                };

        this.dataModelProvider =
                new Factory<DataModel>() {
                    private final AppComponent appComponent = builder.appComponent;

                    @Override
                    public DataModel get() {
                        return Preconditions.checkNotNull(
                                appComponent.dataModel(), "Cannot return null from a non-@Nullable component method");
                    }
                };

        // DataController comes from AppComponent; this component both provides it and, through
        // inject(DataController), can fill its members.
        this.dataControllerProvider =
                new Factory<DataController>() {
                    private final AppComponent appComponent = builder.appComponent;

                    @Override
                    public DataController get() {
                        return Preconditions.checkNotNull(
                                appComponent.dataController(),
                                "Cannot return null from a non-@Nullable component method");
                    }
                };

        this.notificationSettingsProvider =
                new Factory<NotificationSettings>() {
                    private final AppComponent appComponent = builder.appComponent;

                    @Override
                    public NotificationSettings get() {
                        return Preconditions.checkNotNull(
                                appComponent.notificationSettings(),
                                "Cannot return null from a non-@Nullable component method");
                    }
                };

        this.y7analyticsProvider =
                new Factory<Y7AnalyticsHelper>() {
                    private final AppComponent appComponent = builder.appComponent;

                    @Override
                    public Y7AnalyticsHelper get() {
                        return Preconditions.checkNotNull(
                                appComponent.y7analytics(), "Cannot return null from a non-@Nullable component method");
                    }
                };

        // Argument order must match the parameter order of DataController_MembersInjector.create.
        // The providers are passed as objects, so the EventBus, ApiService and other values are
        // fetched when injectMembers runs, not now.
        this.dataControllerMembersInjector =
                DataController_MembersInjector.create(
                        eventBusProvider, apiServiceProvider, oauthApiServiceProvider, dataModelProvider, appContextProvider);

        // Y7AnalyticsHelper needs only the ApiService provider.
        this.y7AnalyticsHelperMembersInjector =
                Y7AnalyticsHelper_MembersInjector.create(apiServiceProvider);

        // Example: inject(mainActivity) calls this injector, which calls
        // dataControllerProvider.get(), which calls appComponent.dataController(), checks the
        // result is non-null and assigns it to the activity; the EventBus, DataModel and
        // NotificationSettings fields follow the same path.
        this.mainActivityMembersInjector =
                MainActivity_MembersInjector.create(
                        dataControllerProvider, eventBusProvider, dataModelProvider, notificationSettingsProvider);

        this.searchContentProviderMembersInjector =
                SearchContentProvider_MembersInjector.create(dataModelProvider);

        this.baseActivityMembersInjector =
                BaseActivity_MembersInjector.create(dataControllerProvider);

        // Plus7BaseFragment, CDPFragment and LegacyEpisodeListFragment each take the same
        // ApiService and OAuthApiService pair.
        this.plus7BaseFragmentMembersInjector =
                Plus7BaseFragment_MembersInjector.create(apiServiceProvider, oauthApiServiceProvider);

        this.showListFragmentMembersInjector =
                ShowListFragment_MembersInjector.create(
                        apiServiceProvider, oauthApiServiceProvider, dataModelProvider, eventBusProvider);

        this.cDPFragmentMembersInjector =
                CDPFragment_MembersInjector.create(apiServiceProvider, oauthApiServiceProvider);

        // HomeScreenFragment takes five providers, passed in the order its create method declares
        // them.
        this.homeScreenFragmentMembersInjector =
                HomeScreenFragment_MembersInjector.create(
                        apiServiceProvider,
                        oauthApiServiceProvider,
                        dataControllerProvider,
                        eventBusProvider,
                        dataModelProvider);

        this.legacyEpisodeListFragmentMembersInjector =
                LegacyEpisodeListFragment_MembersInjector.create(apiServiceProvider, oauthApiServiceProvider);

        this.liveVideoFragmentMembersInjector =
                LiveVideoFragment_MembersInjector.create(
                        apiServiceProvider, oauthApiServiceProvider, dataControllerProvider, eventBusProvider);

        this.baseDetailActivityMembersInjector =
                BaseDetailActivity_MembersInjector.create(dataControllerProvider);

        this.episodeDetailActivityMembersInjector =
                EpisodeDetailActivity_MembersInjector.create(
                        dataControllerProvider, dataModelProvider, apiServiceProvider, eventBusProvider);

        this.postcodeFragmentMembersInjector =
                PostcodeFragment_MembersInjector.create(dataControllerProvider, eventBusProvider);

        this.browseAllListFragmentMembersInjector =
                BrowseAllListFragment_MembersInjector.create(dataModelProvider, eventBusProvider);

        // NotificationSettings is both provided by AppComponent and injected here; this injector
        // only sets its members from the OAuthApiService provider on an instance the caller
        // already has.
        this.notificationSettingsMembersInjector =
                NotificationSettings_MembersInjector.create(oauthApiServiceProvider);

        this.settingsFragmentMembersInjector =
                SettingsFragment_MembersInjector.create(notificationSettingsProvider);

        this.updateCheckerServiceMembersInjector =
                UpdateCheckerService_MembersInjector.create(oauthApiServiceProvider);

        this.plus7RegistrationIntentServiceMembersInjector =
                Plus7RegistrationIntentService_MembersInjector.create(notificationSettingsProvider);

        this.locationHelperMembersInjector =
                LocationHelper_MembersInjector.create(notificationSettingsProvider, eventBusProvider);

        // VideoPlayActivity sits in another package but is injected the same way; this is the only
        // injector here that uses the Y7AnalyticsHelper provider.
        this.videoPlayActivityMembersInjector =
                VideoPlayActivity_MembersInjector.create(
                        dataControllerProvider, eventBusProvider, apiServiceProvider, y7analyticsProvider);

        this.mobileDataDialogMembersInjector =
                MobileDataDialog_MembersInjector.create(eventBusProvider);
    }

    /**
     * Provision methods call the matching Factory, so each call reaches the AppComponent afresh
     * and throws the same NullPointerException on a null result.
     */
    @Override
    public Context appContext() {
        return appContextProvider.get();
    }

    @Override
    public ApiService apiService() {
        return apiServiceProvider.get();
    }

    @Override
    public OAuthApiService oauthApiService() {
        return oauthApiServiceProvider.get();
    }

    @Override
    public EventBus eventBus() {
        return eventBusProvider.get();
    }

    @Override
    public DataModel dataModel() {
        return dataModelProvider.get();
    }

    @Override
    public DataController dataController() {
        return dataControllerProvider.get();
    }

    @Override
    public NotificationSettings notificationSettings() {
        return notificationSettingsProvider.get();
    }

    @Override
    public Y7AnalyticsHelper y7analytics() {
        return y7analyticsProvider.get();
    }

    /**
     * DataModel has no members for this component to inject, so a no-op injector is used and the
     * argument is left unchanged.
     */
    @Override
    public void inject(DataModel dataModel) {
        MembersInjectors.<DataModel>noOp().injectMembers(dataModel);
    }

    /**
     * Reached because ActivityComponent extends AppComponent; the values set still come from the
     * AppComponent through the Factories above.
     */
    @Override
    public void inject(DataController dataController) {
        dataControllerMembersInjector.injectMembers(dataController);
    }

    @Override
    public void inject(Y7AnalyticsHelper y7AnalyticsHelper) {
        y7AnalyticsHelperMembersInjector.injectMembers(y7AnalyticsHelper);
    }

    /**
     * Each inject method below only forwards its argument to the injector built for that exact
     * class.
     */
    @Override
    public void inject(MainActivity activity) {
        mainActivityMembersInjector.injectMembers(activity);
    }

    @Override
    public void inject(SearchContentProvider searchContentProvider) {
        searchContentProviderMembersInjector.injectMembers(searchContentProvider);
    }

    @Override
    public void inject(BaseActivity baseActivity) {
        baseActivityMembersInjector.injectMembers(baseActivity);
    }

    @Override
    public void inject(Plus7BaseFragment plus7BaseFragment) {
        plus7BaseFragmentMembersInjector.injectMembers(plus7BaseFragment);
    }

    @Override
    public void inject(ShowListFragment showListFragment) {
        showListFragmentMembersInjector.injectMembers(showListFragment);
    }

    @Override
    public void inject(CDPFragment cdpFragment) {
        cDPFragmentMembersInjector.injectMembers(cdpFragment);
    }

    @Override
    public void inject(HomeScreenFragment homeScreenFragment) {
        homeScreenFragmentMembersInjector.injectMembers(homeScreenFragment);
    }

    @Override
    public void inject(LegacyEpisodeListFragment legacyEpisodeListFragment) {
        legacyEpisodeListFragmentMembersInjector.injectMembers(legacyEpisodeListFragment);
    }

    @Override
    public void inject(LiveVideoFragment liveVideoFragment) {
        liveVideoFragmentMembersInjector.injectMembers(liveVideoFragment);
    }

    @Override
    public void inject(BaseDetailActivity baseDetailActivity) {
        baseDetailActivityMembersInjector.injectMembers(baseDetailActivity);
    }

    @Override
    public void inject(EpisodeDetailActivity episodeDetailActivity) {
        episodeDetailActivityMembersInjector.injectMembers(episodeDetailActivity);
    }

    @Override
    public void inject(PostcodeFragment postcodeFragment) {
        postcodeFragmentMembersInjector.injectMembers(postcodeFragment);
    }

    /**
     * No injector field exists for BaseDialogFragment or BaseListFragment; both use the no-op
     * injector, so calling inject on them sets nothing.
     */
    @Override
    public void inject(BaseDialogFragment baseDialogFragment) {
        MembersInjectors.<BaseDialogFragment>noOp().injectMembers(baseDialogFragment);
    }

    @Override
    public void inject(BaseListFragment baseListFragment) {
        MembersInjectors.<BaseListFragment>noOp().injectMembers(baseListFragment);
    }

    @Override
    public void inject(BrowseAllListFragment browseAllListFragment) {
        browseAllListFragmentMembersInjector.injectMembers(browseAllListFragment);
    }

    @Override
    public void inject(NotificationSettings notificationSettings) {
        notificationSettingsMembersInjector.injectMembers(notificationSettings);
    }

    @Override
    public void inject(SettingsFragment settingsFragment) {
        settingsFragmentMembersInjector.injectMembers(settingsFragment);
    }

    @Override
    public void inject(UpdateCheckerService updateCheckerService) {
        updateCheckerServiceMembersInjector.injectMembers(updateCheckerService);
    }

    @Override
    public void inject(Plus7RegistrationIntentService plus7RegistrationIntentService) {
        plus7RegistrationIntentServiceMembersInjector.injectMembers(plus7RegistrationIntentService);
    }

    @Override
    public void inject(LocationHelper locationHelper) {
        locationHelperMembersInjector.injectMembers(locationHelper);
    }

    @Override
    public void inject(VideoPlayActivity videoPlayActivity) {
        videoPlayActivityMembersInjector.injectMembers(videoPlayActivity);
    }

    @Override
    public void inject(MobileDataDialog mobileDataDialog) {
        mobileDataDialogMembersInjector.injectMembers(mobileDataDialog);
    }

    /**
     * Holds the single required dependency until build; its constructor is private, so it is
     * obtained only through builder().
     */
    public static final class Builder {
        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * Can be called more than once; each call returns a new component that shares the same
         * AppComponent.
         */
        public ActivityComponent build() {
            // A missing AppComponent fails here with IllegalStateException naming the class,
            // rather than later when some Factory dereferences it.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerActivityComponent(this);
        }

        /**
         * Calling this again replaces the earlier value; null is rejected at once by checkNotNull
         * with a NullPointerException.
         */
        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}
