/*
 * Dagger members injector that fills MobileDataDialog's eventBus field from an EventBus provider.
 * The field is filled either through injectMembers on an instance or through the static
 * injectEventBus helper.
 */
package com.yahoo.mobile.client.android.plus7.ui.dialogs;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class MobileDataDialog_MembersInjector implements MembersInjector<MobileDataDialog> {
  private final Provider<EventBus> eventBusProvider;  

  public MobileDataDialog_MembersInjector(Provider<EventBus> eventBusProvider) {  
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  public static MembersInjector<MobileDataDialog> create(Provider<EventBus> eventBusProvider) {  
    return new MobileDataDialog_MembersInjector(eventBusProvider);
  }

  @Override
  public void injectMembers(MobileDataDialog instance) {  
    // A null instance is rejected here with an explicit message rather than failing on the field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether dialogs share one EventBus depends on the
    // provider's scope.
    instance.eventBus = eventBusProvider.get();
  }

  /**
   * Unlike injectMembers, this path does no null check on the instance.
   */
  public static void injectEventBus(MobileDataDialog instance, Provider<EventBus> eventBusProvider) {  
    instance.eventBus = eventBusProvider.get();
  }
}
