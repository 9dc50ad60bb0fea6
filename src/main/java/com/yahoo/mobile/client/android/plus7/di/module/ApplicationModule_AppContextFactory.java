/*
 * Supplies the application Context to the injection graph by calling
 * ApplicationModule.appContext() on each get(). If that call returns null, get() fails with a
 * NullPointerException.
 */
package com.yahoo.mobile.client.android.plus7.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_AppContextFactory implements Factory<Context> {
  private final ApplicationModule module;

  public ApplicationModule_AppContextFactory(ApplicationModule module) {
    // The assert runs only when assertions are enabled, so otherwise a null module shows up at the
    // first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(module.appContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(ApplicationModule module) {
    return new ApplicationModule_AppContextFactory(module);
  }
}
