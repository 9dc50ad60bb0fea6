/*
 * Sets the oauthApiService field of an UpdateCheckerService from a Provider. create wraps a
 * provider in a new injector. Each injectMembers call asks the provider for a value and assigns
 * it, so whether instances share one service depends on the provider.
 */
package com.yahoo.mobile.client.android.y7updatecheck;

import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateCheckerService_MembersInjector implements MembersInjector<UpdateCheckerService> {
  private final Provider<OAuthApiService> oauthApiServiceProvider;

  public UpdateCheckerService_MembersInjector(Provider<OAuthApiService> oauthApiServiceProvider) {  
    // This check runs only when the JVM has assertions enabled.
    assert oauthApiServiceProvider != null;
    this.oauthApiServiceProvider = oauthApiServiceProvider;
  }

  public static MembersInjector<UpdateCheckerService> create(Provider<OAuthApiService> oauthApiServiceProvider) {  
      return new UpdateCheckerService_MembersInjector(oauthApiServiceProvider);
  }

  @Override
  public void injectMembers(UpdateCheckerService instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.oauthApiService = oauthApiServiceProvider.get();
  }

}
