/*
 * Dagger members injector for LegacyEpisodeListFragment: it keeps one provider each for ApiService
 * and OAuthApiService, and injectMembers fills the fragment's apiService and oauthApiService
 * fields from them.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LegacyEpisodeListFragment_MembersInjector
    implements MembersInjector<LegacyEpisodeListFragment> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<OAuthApiService> oauthApiServiceProvider;

  public LegacyEpisodeListFragment_MembersInjector(
      Provider<ApiService> apiServiceProvider,
      Provider<OAuthApiService> oauthApiServiceProvider) {
    // Java assertions run only when enabled, so without them a null provider passes here and fails
    // later in injectMembers.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert oauthApiServiceProvider != null;
    this.oauthApiServiceProvider = oauthApiServiceProvider;
  }

  /**
   * Static factory that only wraps the constructor.
   */
  public static MembersInjector<LegacyEpisodeListFragment> create(
      Provider<ApiService> apiServiceProvider,
      Provider<OAuthApiService> oauthApiServiceProvider) {
    return new LegacyEpisodeListFragment_MembersInjector(
        apiServiceProvider, oauthApiServiceProvider);
  }

  @Override
  public void injectMembers(LegacyEpisodeListFragment instance) {
    // A null fragment fails here with an explicit message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get on the provider, so whether the fragment gets a new or shared
    // instance depends on how the provider is scoped.
    instance.apiService = apiServiceProvider.get();
    instance.oauthApiService = oauthApiServiceProvider.get();
  }
}
