/*
 * Fills the apiService, oauthApiService and dataModel fields of a
 * BrowseAllCategoryEpisodeListFragment from Dagger providers. The constructor or create stores the
 * three providers once. injectMembers is then called for each fragment instance. Each call asks
 * every provider for a value, so the provider's binding scope decides whether fragments share
 * instances. The fields are assigned directly, so they must stay non-private and visible from this
 * package.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;
import com.yahoo.mobile.client.android.plus7.database.DataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BrowseAllCategoryEpisodeListFragment_MembersInjector
        implements MembersInjector<BrowseAllCategoryEpisodeListFragment> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<OAuthApiService> oauthApiServiceProvider;

  private final Provider<DataModel> dataModelProvider;

  public BrowseAllCategoryEpisodeListFragment_MembersInjector(
      Provider<ApiService> apiServiceProvider,
      Provider<OAuthApiService> oauthApiServiceProvider,
      Provider<DataModel> dataModelProvider) {
    // These asserts only run when assertions are enabled; otherwise a null provider fails later,
    // at injection time.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert oauthApiServiceProvider != null;
    this.oauthApiServiceProvider = oauthApiServiceProvider;
    assert dataModelProvider != null;
    this.dataModelProvider = dataModelProvider;
  }

  public static MembersInjector<BrowseAllCategoryEpisodeListFragment> create(
      Provider<ApiService> apiServiceProvider,
      Provider<OAuthApiService> oauthApiServiceProvider,
      Provider<DataModel> dataModelProvider) {
    return new BrowseAllCategoryEpisodeListFragment_MembersInjector(
        apiServiceProvider, oauthApiServiceProvider, dataModelProvider);
  }

  @Override
  public void injectMembers(BrowseAllCategoryEpisodeListFragment instance) {
    // Null is rejected before any provider is touched, so no provider is called for a bad target.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order, and get() is called once per field on every injection.
    instance.apiService = apiServiceProvider.get();
    instance.oauthApiService = oauthApiServiceProvider.get();
    instance.dataModel = dataModelProvider.get();
  }
}
