/*
 * Dagger members injector that fills the apiService field of a Y7AnalyticsHelper from the supplied
 * provider. create builds the injector, and injectMembers does the assignment, rejecting a null
 * instance with a NullPointerException.
 */
package com.yahoo.mobile.client.android.plus7.util;

import com.yahoo.mobile.client.android.plus7.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Y7AnalyticsHelper_MembersInjector implements MembersInjector<Y7AnalyticsHelper> {
  private final Provider<ApiService> apiServiceProvider;

  public Y7AnalyticsHelper_MembersInjector(Provider<ApiService> apiServiceProvider) {  
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<Y7AnalyticsHelper> create(Provider<ApiService> apiServiceProvider) {  
      return new Y7AnalyticsHelper_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(Y7AnalyticsHelper instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get is made on every injection, so the provider decides whether instances are
    // shared.
    instance.apiService = apiServiceProvider.get();
  }
}
