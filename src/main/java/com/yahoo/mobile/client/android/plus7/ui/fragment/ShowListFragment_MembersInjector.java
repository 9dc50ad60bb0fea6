/*
 * Fills a ShowListFragment's four injected fields from the providers it is built with. The
 * constructor, or create, stores one provider per field, and injectMembers calls each provider's
 * get once per injection and writes the result into the fragment. The static injectDataModel and
 * injectEventBus each set a single field, for callers that inject those fields separately.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;
import com.yahoo.mobile.client.android.plus7.database.DataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ShowListFragment_MembersInjector implements MembersInjector<ShowListFragment> {
    private final Provider<ApiService> apiServiceProvider;
    private final Provider<OAuthApiService> oauthApiServiceProvider;
    private final Provider<DataModel> dataModelProvider;
    private final Provider<EventBus> eventBusProvider;

    public ShowListFragment_MembersInjector(
            Provider<ApiService> apiServiceProvider,
            Provider<OAuthApiService> oauthApiServiceProvider,
            Provider<DataModel> dataModelProvider,
            Provider<EventBus> eventBusProvider) {
        // These asserts only run when the JVM has assertions enabled; otherwise a null provider is
        // stored and fails later when get is called on it.
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert oauthApiServiceProvider != null;
        this.oauthApiServiceProvider = oauthApiServiceProvider;
        assert dataModelProvider != null;
        this.dataModelProvider = dataModelProvider;
        assert eventBusProvider != null;
        this.eventBusProvider = eventBusProvider;
    }

    public static MembersInjector<ShowListFragment> create(
            Provider<ApiService> apiServiceProvider,
            Provider<OAuthApiService> oauthApiServiceProvider,
            Provider<DataModel> dataModelProvider,
            Provider<EventBus> eventBusProvider) {

        return new ShowListFragment_MembersInjector(
                apiServiceProvider,
                oauthApiServiceProvider,
                dataModelProvider,
                eventBusProvider);
    }

    @Override
    public void injectMembers(ShowListFragment instance) {
        // A null fragment is rejected up front rather than failing partway through the field
        // writes.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each field gets the result of its own provider.get call, so whether instances are shared
        // depends on the provider's scope.
        instance.apiService = apiServiceProvider.get();
        instance.oauthApiService = oauthApiServiceProvider.get();
        instance.dataModel = dataModelProvider.get();
        instance.eventBus = eventBusProvider.get();
    }

    public static void injectDataModel(
            ShowListFragment instance, Provider<DataModel> dataModelProvider) {

        instance.dataModel = dataModelProvider.get();
    }

    public static void injectEventBus(
            ShowListFragment instance, Provider<EventBus> eventBusProvider) {

        instance.eventBus = eventBusProvider.get();
    }
}
