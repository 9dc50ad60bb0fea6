/*
 * Fills the four injectable fields of a VideoPlayActivity from Dagger providers. The constructor,
 * or create(), stores one Provider per field. injectMembers then calls get() on each provider and
 * assigns the result straight to the activity's field. It does this in a fixed order: data
 * controller, event bus, API service, analytics helper. The static inject methods each set one
 * field from a provider passed in, with no injector instance needed. The fields are assigned
 * directly, so they must be visible from this package.
 */
package com.yahoo.mobile.client.android.videoplayer;

import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.controller.DataController;
import com.yahoo.mobile.client.android.plus7.util.Y7AnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class VideoPlayActivity_MembersInjector implements MembersInjector<VideoPlayActivity> {
  private final Provider<DataController> dataControllerProvider;
  private final Provider<EventBus> eventBusProvider;
  private final Provider<ApiService> apiServiceProvider;
  private final Provider<Y7AnalyticsHelper> y7analyticsProvider;

  public VideoPlayActivity_MembersInjector(Provider<DataController> dataControllerProvider,
      Provider<EventBus> eventBusProvider, Provider<ApiService> apiServiceProvider,
      Provider<Y7AnalyticsHelper> y7analyticsProvider) {  
    // These asserts run only when JVM assertions are enabled. Without them, a null provider is
    // stored and fails later with a NullPointerException at get() in injectMembers.
    assert dataControllerProvider != null;
    this.dataControllerProvider = dataControllerProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert y7analyticsProvider != null;
    this.y7analyticsProvider = y7analyticsProvider;
  }

  public static MembersInjector<VideoPlayActivity> create(Provider<DataController> dataControllerProvider,
      Provider<EventBus> eventBusProvider, Provider<ApiService> apiServiceProvider,
      Provider<Y7AnalyticsHelper> y7analyticsProvider) {  
    return new VideoPlayActivity_MembersInjector(dataControllerProvider, eventBusProvider, apiServiceProvider, y7analyticsProvider);
  }

  @Override
  public void injectMembers(VideoPlayActivity instance) {
    // Rejects a null target before any provider is called, so no provider is touched for a bad
    // call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() call asks the provider for an instance. Whether that instance is new or shared
    // depends on how the provider was bound.
    instance.dataController = dataControllerProvider.get();
    instance.eventBus = eventBusProvider.get();
    instance.apiService = apiServiceProvider.get();
    instance.y7analytics = y7analyticsProvider.get();
  }

  /**
   * Sets only this one field, from the provider given, without checking the instance for null.
   */
  public static void injectDataController(VideoPlayActivity instance,
      Provider<DataController> dataControllerProvider) {
    instance.dataController = dataControllerProvider.get();
  }

  public static void injectEventBus(VideoPlayActivity instance,
      Provider<EventBus> eventBusProvider) {
    instance.eventBus = eventBusProvider.get();
  }

  public static void injectApiService(VideoPlayActivity instance,
      Provider<ApiService> apiServiceProvider) {
    instance.apiService = apiServiceProvider.get();
  }

  public static void injectY7analytics(VideoPlayActivity instance,
      Provider<Y7AnalyticsHelper> y7analyticsProvider) {
    instance.y7analytics = y7analyticsProvider.get();
  }
}
