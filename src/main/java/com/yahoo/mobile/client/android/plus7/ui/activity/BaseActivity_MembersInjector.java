/*
 * Supplies a BaseActivity's dataController field from a stored Provider<DataController>; create
 * and the constructor build the same object. injectMembers rejects a null activity with
 * NullPointerException before calling get(), but the static injectDataController skips that check.
 * Whether get() returns a shared controller or a new one depends on the provider passed in.
 */
package com.yahoo.mobile.client.android.plus7.ui.activity;

import com.yahoo.mobile.client.android.plus7.controller.DataController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<DataController> dataControllerProvider;

  public BaseActivity_MembersInjector(Provider<DataController> dataControllerProvider) {
    assert dataControllerProvider != null;
    this.dataControllerProvider = dataControllerProvider;
  }

  public static MembersInjector<BaseActivity> create(Provider<DataController> dataControllerProvider) {
    return new BaseActivity_MembersInjector(dataControllerProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataController = dataControllerProvider.get();
  }

  public static void injectDataController(
      BaseActivity instance, Provider<DataController> dataControllerProvider) {
    instance.dataController = dataControllerProvider.get();
  }
}
