/*
 * Supplies ApiService by calling ApiModule.apiService on every get and throwing
 * NullPointerException if it returns null; create builds one statically.
 */
package com.yahoo.mobile.client.android.plus7.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ApiServiceFactory implements Factory<ApiService> {
  private final ApiModule module;

  public ApiModule_ApiServiceFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ApiService get() {
    return Preconditions.checkNotNull(module.apiService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiService> create(ApiModule module) {
    return new ApiModule_ApiServiceFactory(module);
  }
}
