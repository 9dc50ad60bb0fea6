/*
 * Fills the apiService and oauthApiService fields of a CDPFragment from two Dagger providers. The
 * providers are stored once, through the constructor or create. injectMembers rejects a null
 * target, then calls get() on each provider for every fragment it is given. It writes the fields
 * directly, so they must stay visible from this package.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CDPFragment_MembersInjector implements MembersInjector<CDPFragment> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<OAuthApiService> oauthApiServiceProvider;

  public CDPFragment_MembersInjector(
      Provider<ApiService> apiServiceProvider, Provider<OAuthApiService> oauthApiServiceProvider) {
    // Checked only when assertions are enabled.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert oauthApiServiceProvider != null;
    this.oauthApiServiceProvider = oauthApiServiceProvider;
  }

  public static MembersInjector<CDPFragment> create(
      Provider<ApiService> apiServiceProvider, Provider<OAuthApiService> oauthApiServiceProvider) {
    return new CDPFragment_MembersInjector(apiServiceProvider, oauthApiServiceProvider);
  }

  @Override
  public void injectMembers(CDPFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The binding scope of each provider decides whether fragments share these instances.
    instance.apiService = apiServiceProvider.get();
    instance.oauthApiService = oauthApiServiceProvider.get();
  }
}
