/*
 * Adapts ApplicationModule.database to the Provider interface. Each get() opens the database again
 * through the module and throws NullPointerException on a null result, so the component wraps it
 * in DoubleCheck to keep one handle.
 */
package com.yahoo.mobile.client.android.plus7.di.module;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_DatabaseFactory implements Factory<DatabaseWrapper> {
  private final ApplicationModule module;

  public ApplicationModule_DatabaseFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DatabaseWrapper get() {
    return Preconditions.checkNotNull(
        module.database(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DatabaseWrapper> create(ApplicationModule module) {
    return new ApplicationModule_DatabaseFactory(module);
  }
}
