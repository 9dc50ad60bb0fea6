/*
 * Fills HomeScreenFragment's injected fields from Dagger Provider objects. The constructor or
 * create stores one provider per dependency. injectMembers then calls get on each provider and
 * writes the result into the fragment, including apiService and oauthApiService, which are not
 * declared in the fragment's own body. The static inject methods set a single field each, and only
 * for the three fields the fragment declares itself.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;
import com.yahoo.mobile.client.android.plus7.controller.DataController;
import com.yahoo.mobile.client.android.plus7.database.DataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class HomeScreenFragment_MembersInjector implements MembersInjector<HomeScreenFragment> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<OAuthApiService> oauthApiServiceProvider;

  private final Provider<DataController> dataControllerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<DataModel> dataModelProvider;

  public HomeScreenFragment_MembersInjector(
      Provider<ApiService> apiServiceProvider, 
      Provider<OAuthApiService> oauthApiServiceProvider, 
      Provider<DataController> dataControllerProvider, 
      Provider<EventBus> eventBusProvider, 
      Provider<DataModel> dataModelProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, at get.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert oauthApiServiceProvider != null;
    this.oauthApiServiceProvider = oauthApiServiceProvider;
    assert dataControllerProvider != null;
    this.dataControllerProvider = dataControllerProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert dataModelProvider != null;
    this.dataModelProvider = dataModelProvider;
  }

  public static MembersInjector<HomeScreenFragment> create(
      Provider<ApiService> apiServiceProvider, 
      Provider<OAuthApiService> oauthApiServiceProvider, 
      Provider<DataController> dataControllerProvider, 
      Provider<EventBus> eventBusProvider, 
      Provider<DataModel> dataModelProvider) {
    return new HomeScreenFragment_MembersInjector(
        apiServiceProvider, oauthApiServiceProvider, dataControllerProvider, eventBusProvider, dataModelProvider);
  }

  @Override
  public void injectMembers(HomeScreenFragment instance) {
    // Rejects a null target before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get call asks its provider for a value; whether that value is new or shared is up to
    // the provider.
    instance.apiService = apiServiceProvider.get();
    instance.oauthApiService = oauthApiServiceProvider.get();
    instance.dataController = dataControllerProvider.get();
    instance.eventBus = eventBusProvider.get();
    instance.dataModel = dataModelProvider.get();
  }

  /**
   * Sets one field from its provider without touching the others, for callers injecting fields one
   * at a time.
   */
  public static void injectDataController(
      HomeScreenFragment instance, Provider<DataController> dataControllerProvider) {
    instance.dataController = dataControllerProvider.get();
  }

  public static void injectEventBus(
      HomeScreenFragment instance, Provider<EventBus> eventBusProvider) {
    instance.eventBus = eventBusProvider.get();
  }

  public static void injectDataModel(
      HomeScreenFragment instance, Provider<DataModel> dataModelProvider) {
    instance.dataModel = dataModelProvider.get();
  }
}
