/*
 * Sets the package-visible API service field of a NotificationSettings from a provider, through
 * either the instance method or the static helper.
 */
package com.yahoo.mobile.client.android.plus7.notification;

import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationSettings_MembersInjector implements MembersInjector<NotificationSettings> {
  private final Provider<OAuthApiService> oauthApiServiceProvider;

  public NotificationSettings_MembersInjector(Provider<OAuthApiService> oauthApiServiceProvider) {  
    // The assert checks the provider only when assertions are enabled.
    assert oauthApiServiceProvider != null;
    this.oauthApiServiceProvider = oauthApiServiceProvider;
  }

  public static MembersInjector<NotificationSettings> create(Provider<OAuthApiService> oauthApiServiceProvider) {  
      return new NotificationSettings_MembersInjector(oauthApiServiceProvider);
  }

  @Override
  public void injectMembers(NotificationSettings instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is written directly, which needs it to be non-private and in this package.
    instance.oauthApiService = oauthApiServiceProvider.get();
  }

  /**
   * The static form has no null check, so a null instance throws NullPointerException on the field
   * write.
   */
  public static void injectOauthApiService(NotificationSettings instance, Provider<OAuthApiService> oauthApiServiceProvider) {
    instance.oauthApiService = oauthApiServiceProvider.get();
  }
}
