/*
 * Adapts ApplicationModule.notificationSettings to the Provider interface. Each get() builds a new
 * NotificationSettings through the module and throws NullPointerException if it returns null, and
 * the component's DoubleCheck wrapper turns this into one shared instance.
 */
package com.yahoo.mobile.client.android.plus7.di.module;

import com.yahoo.mobile.client.android.plus7.notification.NotificationSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_NotificationSettingsFactory
    implements Factory<NotificationSettings> {
  private final ApplicationModule module;

  public ApplicationModule_NotificationSettingsFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public NotificationSettings get() {
    return Preconditions.checkNotNull(
        module.notificationSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NotificationSettings> create(ApplicationModule module) {
    return new ApplicationModule_NotificationSettingsFactory(module);
  }
}
