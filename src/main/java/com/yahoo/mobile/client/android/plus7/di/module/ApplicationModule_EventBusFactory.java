/*
 * Supplies the EventBus to the injection graph by calling ApplicationModule.eventBus() on each
 * get(). If that call returns null, get() fails with a NullPointerException.
 */
package com.yahoo.mobile.client.android.plus7.di.module;

import org.greenrobot.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_EventBusFactory implements Factory<EventBus> {
  private final ApplicationModule module;

  public ApplicationModule_EventBusFactory(ApplicationModule module) {
    // The assert runs only when assertions are enabled, so otherwise a null module shows up at the
    // first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public EventBus get() {
    return Preconditions.checkNotNull(module.eventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventBus> create(ApplicationModule module) {
    return new ApplicationModule_EventBusFactory(module);
  }
}
