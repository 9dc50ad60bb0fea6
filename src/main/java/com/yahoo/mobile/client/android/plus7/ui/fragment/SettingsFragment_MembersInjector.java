/*
 * Injects a SettingsFragment by assigning a value from the NotificationSettings provider to its
 * mSettings field. The direct assignment requires that field to be non-private and in this
 * package.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import com.yahoo.mobile.client.android.plus7.notification.NotificationSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<NotificationSettings> mSettingsProvider;

  public SettingsFragment_MembersInjector(Provider<NotificationSettings> mSettingsProvider) {
    assert mSettingsProvider != null;
    this.mSettingsProvider = mSettingsProvider;
  }

  public static MembersInjector<SettingsFragment> create(Provider<NotificationSettings> mSettingsProvider) {
    return new SettingsFragment_MembersInjector(mSettingsProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the provider again, so whether fragments share one instance depends on
    // the provider's scope.
    instance.mSettings = mSettingsProvider.get();
  }
}
