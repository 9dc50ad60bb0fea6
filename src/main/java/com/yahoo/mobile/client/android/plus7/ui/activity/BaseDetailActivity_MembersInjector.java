/*
 * Sets a BaseDetailActivity's dataController field from the Provider<DataController> captured by
 * the constructor or by create. injectMembers throws NullPointerException for a null activity and
 * otherwise calls get() once per injection. The provider's own scope therefore decides whether
 * activities share one controller.
 */
package com.yahoo.mobile.client.android.plus7.ui.activity;

import com.yahoo.mobile.client.android.plus7.controller.DataController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseDetailActivity_MembersInjector
    implements MembersInjector<BaseDetailActivity> {
  private final Provider<DataController> dataControllerProvider;

  public BaseDetailActivity_MembersInjector(Provider<DataController> dataControllerProvider) {
    assert dataControllerProvider != null;
    this.dataControllerProvider = dataControllerProvider;
  }

  public static MembersInjector<BaseDetailActivity> create(
      Provider<DataController> dataControllerProvider) {
    return new BaseDetailActivity_MembersInjector(dataControllerProvider);
  }

  @Override
  public void injectMembers(BaseDetailActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataController = dataControllerProvider.get();
  }
}
