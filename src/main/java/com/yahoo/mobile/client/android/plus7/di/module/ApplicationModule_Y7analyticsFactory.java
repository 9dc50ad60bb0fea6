/*
 * Adapts ApplicationModule.y7analytics to the Provider interface. Every get() constructs a fresh
 * helper through the module and throws NullPointerException on null, so single-instance behavior
 * comes only from the component's DoubleCheck wrapper.
 */
package com.yahoo.mobile.client.android.plus7.di.module;

import com.yahoo.mobile.client.android.plus7.util.Y7AnalyticsHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_Y7analyticsFactory implements Factory<Y7AnalyticsHelper> {
  private final ApplicationModule module;

  public ApplicationModule_Y7analyticsFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Y7AnalyticsHelper get() {
    return Preconditions.checkNotNull(
        module.y7analytics(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Y7AnalyticsHelper> create(ApplicationModule module) {
    return new ApplicationModule_Y7analyticsFactory(module);
  }
}
