/*
 * Fills four fields of an EpisodeDetailActivity from providers captured at construction: data
 * controller, data model, API service and event bus. create only forwards the four providers to
 * the constructor in the same order. Each slot has a different parameterized type, so swapping two
 * of them fails to compile instead of wiring a wrong field. injectMembers rejects a null activity,
 * then calls each provider's get() once in field order. If one provider throws, the fields after
 * it stay unset.
 */
package com.yahoo.mobile.client.android.plus7.ui.activity;

import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.controller.DataController;
import com.yahoo.mobile.client.android.plus7.database.DataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class EpisodeDetailActivity_MembersInjector
    implements MembersInjector<EpisodeDetailActivity> {
  private final Provider<DataController> dataControllerProvider;

  private final Provider<DataModel> dataModelProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<EventBus> eventBusProvider;

  /**
   * The asserts run only when assertions are enabled; otherwise a null provider is stored and
   * fails later, when injectMembers calls its get().
   */
  public EpisodeDetailActivity_MembersInjector(
      Provider<DataController> dataControllerProvider,
      Provider<DataModel> dataModelProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<EventBus> eventBusProvider) {
    assert dataControllerProvider != null;
    this.dataControllerProvider = dataControllerProvider;
    assert dataModelProvider != null;
    this.dataModelProvider = dataModelProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  public static MembersInjector<EpisodeDetailActivity> create(
      Provider<DataController> dataControllerProvider,
      Provider<DataModel> dataModelProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<EventBus> eventBusProvider) {
    return new EpisodeDetailActivity_MembersInjector(
        dataControllerProvider, dataModelProvider, apiServiceProvider, eventBusProvider);
  }

  @Override
  public void injectMembers(EpisodeDetailActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataController = dataControllerProvider.get();
    instance.dataModel = dataModelProvider.get();
    instance.apiService = apiServiceProvider.get();
    instance.eventBus = eventBusProvider.get();
  }
}
