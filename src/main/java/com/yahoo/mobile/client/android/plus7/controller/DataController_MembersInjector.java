/*
 * Fills DataController's five injected fields from their providers. The constructor stores each
 * provider, with asserts that check for null only when assertions are enabled. injectMembers then
 * calls every provider's get once per instance and assigns the result, so each provider's scope
 * decides whether these fields share objects with other injected classes. create is a static
 * factory taking the same arguments.
 */
package com.yahoo.mobile.client.android.plus7.controller;

import android.content.Context;

import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;
import com.yahoo.mobile.client.android.plus7.database.DataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class DataController_MembersInjector implements MembersInjector<DataController> {
  private final Provider<EventBus> eventBusProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<OAuthApiService> oauthApiServiceProvider;

  private final Provider<DataModel> dataModelProvider;

  private final Provider<Context> appContextProvider;

  public DataController_MembersInjector(
      Provider<EventBus> eventBusProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<OAuthApiService> oauthApiServiceProvider,
      Provider<DataModel> dataModelProvider,
      Provider<Context> appContextProvider) {
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert oauthApiServiceProvider != null;
    this.oauthApiServiceProvider = oauthApiServiceProvider;
    assert dataModelProvider != null;
    this.dataModelProvider = dataModelProvider;
    assert appContextProvider != null;
    this.appContextProvider = appContextProvider;
  }

  public static MembersInjector<DataController> create(
      Provider<EventBus> eventBusProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<OAuthApiService> oauthApiServiceProvider,
      Provider<DataModel> dataModelProvider,
      Provider<Context> appContextProvider) {
    return new DataController_MembersInjector(
        eventBusProvider, apiServiceProvider, oauthApiServiceProvider, dataModelProvider, appContextProvider);
  }

  @Override
  public void injectMembers(DataController instance) {
    // A null target fails at once with NullPointerException, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are written directly, so DataController must keep them non-private and in this
    // package; they are assigned in this order, and a provider that throws leaves the later fields
    // unset.
    instance.eventBus = eventBusProvider.get();
    instance.apiService = apiServiceProvider.get();
    instance.oauthApiService = oauthApiServiceProvider.get();
    instance.dataModel = dataModelProvider.get();
    instance.appContext = appContextProvider.get();
  }
}
