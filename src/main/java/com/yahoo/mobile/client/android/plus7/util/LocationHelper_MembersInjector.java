/*
 * A Dagger members injector that fills the settings and eventBus fields of an existing
 * LocationHelper from two providers. create wraps the providers. Each injectMembers call asks both
 * providers for a fresh value, so the providers' own scoping decides whether different helpers
 * share the same objects.
 */
package com.yahoo.mobile.client.android.plus7.util;

import com.yahoo.mobile.client.android.plus7.notification.NotificationSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class LocationHelper_MembersInjector
    implements MembersInjector<LocationHelper> {
  private final Provider<NotificationSettings> settingsProvider;

  private final Provider<EventBus> eventBusProvider;

  public LocationHelper_MembersInjector(
      Provider<NotificationSettings> settingsProvider, Provider<EventBus> eventBusProvider) {
    // The asserts only run when assertions are enabled; otherwise a null provider is stored here
    // and only fails later, inside injectMembers.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  public static MembersInjector<LocationHelper> create(
      Provider<NotificationSettings> settingsProvider, Provider<EventBus> eventBusProvider) {
    return new LocationHelper_MembersInjector(settingsProvider, eventBusProvider);
  }

  @Override
  public void injectMembers(LocationHelper instance) {
    // The null check runs before either provider is asked, so a null target never triggers
    // provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
    instance.eventBus = eventBusProvider.get();
  }
}
