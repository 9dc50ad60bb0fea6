/*
 * Dagger members injector for LiveVideoFragment: it holds providers for ApiService,
 * OAuthApiService, DataController and EventBus, and injectMembers writes one instance from each
 * into the matching fragment field. Creation goes through create or the constructor, which checks
 * each provider with assertions only. Injection rejects a null fragment, then assigns the four
 * fields in a fixed order.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;
import com.yahoo.mobile.client.android.plus7.controller.DataController;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class LiveVideoFragment_MembersInjector
    implements MembersInjector<LiveVideoFragment> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<OAuthApiService> oauthApiServiceProvider;

  private final Provider<DataController> dataControllerProvider;

  private final Provider<EventBus> eventBusProvider;

  public LiveVideoFragment_MembersInjector(
      Provider<ApiService> apiServiceProvider,
      Provider<OAuthApiService> oauthApiServiceProvider,
      Provider<DataController> dataControllerProvider,
      Provider<EventBus> eventBusProvider) {
    // These checks run only with Java assertions enabled; otherwise a null provider surfaces as a
    // NullPointerException when injectMembers calls get.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert oauthApiServiceProvider != null;
    this.oauthApiServiceProvider = oauthApiServiceProvider;
    assert dataControllerProvider != null;
    this.dataControllerProvider = dataControllerProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  /**
   * Same argument order as the constructor, which it calls directly.
   */
  public static MembersInjector<LiveVideoFragment> create(
      Provider<ApiService> apiServiceProvider,
      Provider<OAuthApiService> oauthApiServiceProvider,
      Provider<DataController> dataControllerProvider,
      Provider<EventBus> eventBusProvider) {
    return new LiveVideoFragment_MembersInjector(
        apiServiceProvider,
        oauthApiServiceProvider,
        dataControllerProvider,
        eventBusProvider);
  }

  @Override
  public void injectMembers(LiveVideoFragment instance) {
    // Rejects a null fragment before any provider is asked for an instance.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in declaration order; a provider that throws leaves the fields after it
    // unset.
    instance.apiService = apiServiceProvider.get();
    instance.oauthApiService = oauthApiServiceProvider.get();
    // The data controller and event bus are filled the same way, one get call per injection.
    instance.dataController = dataControllerProvider.get();
    instance.eventBus = eventBusProvider.get();
  }
}
