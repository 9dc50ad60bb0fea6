/*
 * Supplies OAuthApiService by calling ApiModule.oauthApiService on every get, throwing
 * NullPointerException when it returns null; the constructor's assert checks the module only when
 * assertions are enabled.
 */
package com.yahoo.mobile.client.android.plus7.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_OauthApiServiceFactory implements Factory<OAuthApiService> {
  private final ApiModule module;

  public ApiModule_OauthApiServiceFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OAuthApiService get() {
    return Preconditions.checkNotNull(module.oauthApiService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OAuthApiService> create(ApiModule module) {
    return new ApiModule_OauthApiServiceFactory(module);
  }
}
