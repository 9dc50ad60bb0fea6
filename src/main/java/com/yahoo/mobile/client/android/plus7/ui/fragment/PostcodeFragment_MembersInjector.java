/*
 * Fills a PostcodeFragment's dataController and eventBus fields from the two providers it holds,
 * calling each provider's get() once per injectMembers call. The fields are assigned directly, so
 * they must be visible within this package.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import com.yahoo.mobile.client.android.plus7.controller.DataController;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class PostcodeFragment_MembersInjector implements MembersInjector<PostcodeFragment> {
  private final Provider<DataController> dataControllerProvider;
  private final Provider<EventBus> eventBusProvider;

  public PostcodeFragment_MembersInjector(
      Provider<DataController> dataControllerProvider,
      Provider<EventBus> eventBusProvider) {
    // Checked only when assertions are enabled; otherwise a null provider surfaces later, when
    // injectMembers calls get() on it.
    assert dataControllerProvider != null;
    this.dataControllerProvider = dataControllerProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  public static MembersInjector<PostcodeFragment> create(
      Provider<DataController> dataControllerProvider,
      Provider<EventBus> eventBusProvider) {
    return new PostcodeFragment_MembersInjector(dataControllerProvider, eventBusProvider);
  }

  @Override
  public void injectMembers(PostcodeFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataController = dataControllerProvider.get();
    instance.eventBus = eventBusProvider.get();
  }
}
