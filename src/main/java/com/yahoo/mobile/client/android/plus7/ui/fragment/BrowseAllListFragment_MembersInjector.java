/*
 * Fills the dataModel and eventBus fields of a BrowseAllListFragment from two Dagger providers.
 * injectMembers sets both fields after a null check on the target. The static injectDataModel and
 * injectEventBus helpers each set one field and skip that check. Every path calls get() on the
 * provider, so the binding scope decides whether values are shared.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import com.yahoo.mobile.client.android.plus7.database.DataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class BrowseAllListFragment_MembersInjector
    implements MembersInjector<BrowseAllListFragment> {
  private final Provider<DataModel> dataModelProvider;

  private final Provider<EventBus> eventBusProvider;

  public BrowseAllListFragment_MembersInjector(
      Provider<DataModel> dataModelProvider, Provider<EventBus> eventBusProvider) {
    // Checked only when assertions are enabled.
    assert dataModelProvider != null;
    this.dataModelProvider = dataModelProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  public static MembersInjector<BrowseAllListFragment> create(
      Provider<DataModel> dataModelProvider, Provider<EventBus> eventBusProvider) {
    return new BrowseAllListFragment_MembersInjector(dataModelProvider, eventBusProvider);
  }

  @Override
  public void injectMembers(BrowseAllListFragment instance) {
    // Null is rejected before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataModel = dataModelProvider.get();
    instance.eventBus = eventBusProvider.get();
  }

  public static void injectDataModel(
      BrowseAllListFragment instance, Provider<DataModel> dataModelProvider) {
    // Unlike injectMembers, a null instance here throws a plain NullPointerException on the field
    // write.
    instance.dataModel = dataModelProvider.get();
  }

  public static void injectEventBus(
      BrowseAllListFragment instance, Provider<EventBus> eventBusProvider) {
    instance.eventBus = eventBusProvider.get();
  }
}
