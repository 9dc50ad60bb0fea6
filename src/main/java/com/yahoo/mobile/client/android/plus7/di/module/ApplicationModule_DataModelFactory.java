/*
 * Adapts ApplicationModule.dataModel to the Provider interface, passing it the DatabaseWrapper
 * from the provider given at construction. Each get() calls that provider and the module again,
 * and throws NullPointerException if the module returns null. Caching is left to the DoubleCheck
 * wrappers in the component, which also make the database provider return one shared instance.
 */
package com.yahoo.mobile.client.android.plus7.di.module;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.yahoo.mobile.client.android.plus7.database.DataModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_DataModelFactory implements Factory<DataModel> {
  private final ApplicationModule module;

  private final Provider<DatabaseWrapper> databaseProvider;

  public ApplicationModule_DataModelFactory(ApplicationModule module, Provider<DatabaseWrapper> databaseProvider) {
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public DataModel get() {
    return Preconditions.checkNotNull(
        module.dataModel(databaseProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DataModel> create(ApplicationModule module, Provider<DatabaseWrapper> databaseProvider) {
    return new ApplicationModule_DataModelFactory(module, databaseProvider);
  }
}
