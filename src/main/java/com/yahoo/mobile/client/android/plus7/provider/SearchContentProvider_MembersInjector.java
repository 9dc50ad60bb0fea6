/*
 * Fills the mDataModel field of a SearchContentProvider from a DataModel provider that is kept
 * from construction. injectMembers checks the target for null and then calls the provider's get()
 * on each call. The static injectMDataModel makes the same assignment without the null check, for
 * callers that hold only a provider.
 */
package com.yahoo.mobile.client.android.plus7.provider;

import com.yahoo.mobile.client.android.plus7.database.DataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchContentProvider_MembersInjector
    implements MembersInjector<SearchContentProvider> {
  private final Provider<DataModel> mDataModelProvider;

  public SearchContentProvider_MembersInjector(Provider<DataModel> mDataModelProvider) {
    assert mDataModelProvider != null;
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<SearchContentProvider> create(Provider<DataModel> mDataModelProvider) {
    return new SearchContentProvider_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(SearchContentProvider instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mDataModel = mDataModelProvider.get();
  }

  public static void injectMDataModel(SearchContentProvider instance, Provider<DataModel> mDataModelProvider) {
    instance.mDataModel = mDataModelProvider.get();
  }
}
