/*
 * Fills the apiService and oauthApiService fields of an EpisodeListFragment from two Dagger
 * providers. The providers are stored once at construction, or through the static create factory.
 * injectMembers rejects a null target, then calls get() on each provider for every fragment it is
 * given. It writes the fields directly, so they must stay visible from this package.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EpisodeListFragment_MembersInjector
    implements MembersInjector<EpisodeListFragment> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<OAuthApiService> oauthApiServiceProvider;

  public EpisodeListFragment_MembersInjector(
      Provider<ApiService> apiServiceProvider, Provider<OAuthApiService> oauthApiServiceProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails at injection time.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert oauthApiServiceProvider != null;
    this.oauthApiServiceProvider = oauthApiServiceProvider;
  }

  public static MembersInjector<EpisodeListFragment> create(
      Provider<ApiService> apiServiceProvider, Provider<OAuthApiService> oauthApiServiceProvider) {
    return new EpisodeListFragment_MembersInjector(apiServiceProvider, oauthApiServiceProvider);
  }

  @Override
  public void injectMembers(EpisodeListFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get() call happens per fragment; the provider's scope decides whether the value is
    // shared.
    instance.apiService = apiServiceProvider.get();
    instance.oauthApiService = oauthApiServiceProvider.get();
  }
}
