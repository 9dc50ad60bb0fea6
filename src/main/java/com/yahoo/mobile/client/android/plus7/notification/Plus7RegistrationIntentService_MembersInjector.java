/*
 * Sets the registration service's public notificationSettings field from a provider.
 */
package com.yahoo.mobile.client.android.plus7.notification;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Plus7RegistrationIntentService_MembersInjector implements MembersInjector<Plus7RegistrationIntentService> {
  private final Provider<NotificationSettings> notificationSettingsProvider;

  public Plus7RegistrationIntentService_MembersInjector(Provider<NotificationSettings> notificationSettingsProvider) {  
    // The assert checks the provider only when assertions are enabled.
    assert notificationSettingsProvider != null;
    this.notificationSettingsProvider = notificationSettingsProvider;
  }

  public static MembersInjector<Plus7RegistrationIntentService> create(Provider<NotificationSettings> notificationSettingsProvider) {  
      return new Plus7RegistrationIntentService_MembersInjector(notificationSettingsProvider);
  }

  @Override
  public void injectMembers(Plus7RegistrationIntentService instance) {
    if (instance == null) {
      // A null instance is rejected before the provider is called.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call writes whatever the provider returns at that moment.
    instance.notificationSettings = notificationSettingsProvider.get();
  }
}
