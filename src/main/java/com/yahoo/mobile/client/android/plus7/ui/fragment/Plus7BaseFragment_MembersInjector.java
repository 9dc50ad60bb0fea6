/*
 * Fills the two @Inject service fields of a Plus7BaseFragment from the providers it holds:
 * injectMembers sets both fields, while the static helpers set one field each. Each provider's
 * get() runs once per injection, so whether fragments share an instance depends on how that
 * provider is bound.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Plus7BaseFragment_MembersInjector implements MembersInjector<Plus7BaseFragment> {
  private final Provider<ApiService> apiServiceProvider;
  private final Provider<OAuthApiService> oauthApiServiceProvider;

  public Plus7BaseFragment_MembersInjector(
      Provider<ApiService> apiServiceProvider,
      Provider<OAuthApiService> oauthApiServiceProvider) {
    // These asserts check the providers only when the JVM runs with assertions enabled.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert oauthApiServiceProvider != null;
    this.oauthApiServiceProvider = oauthApiServiceProvider;
  }

  public static MembersInjector<Plus7BaseFragment> create(
      Provider<ApiService> apiServiceProvider,
      Provider<OAuthApiService> oauthApiServiceProvider) {
    return new Plus7BaseFragment_MembersInjector(apiServiceProvider, oauthApiServiceProvider);
  }

  @Override
  public void injectMembers(Plus7BaseFragment instance) {
    // A null instance is rejected here with an explicit message; the static helpers below
    // dereference instance without this check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiServiceProvider.get();
    instance.oauthApiService = oauthApiServiceProvider.get();
  }

  public static void injectApiService(
      Plus7BaseFragment instance, Provider<ApiService> apiServiceProvider) {
    instance.apiService = apiServiceProvider.get();
  }

  public static void injectOauthApiService(
      Plus7BaseFragment instance, Provider<OAuthApiService> oauthApiServiceProvider) {
    instance.oauthApiService = oauthApiServiceProvider.get();
  }
}
