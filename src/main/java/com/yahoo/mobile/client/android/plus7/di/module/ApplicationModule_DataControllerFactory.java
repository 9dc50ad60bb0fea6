/*
 * Adapts ApplicationModule.dataController to the Provider interface. Each get() calls the module
 * again and throws NullPointerException on a null result, leaving caching to the DoubleCheck
 * wrapper the component puts around it.
 */
package com.yahoo.mobile.client.android.plus7.di.module;

import com.yahoo.mobile.client.android.plus7.controller.DataController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_DataControllerFactory implements Factory<DataController> {
  private final ApplicationModule module;

  public ApplicationModule_DataControllerFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DataController get() {
    return Preconditions.checkNotNull(
        module.dataController(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DataController> create(ApplicationModule module) {
    return new ApplicationModule_DataControllerFactory(module);
  }
}
