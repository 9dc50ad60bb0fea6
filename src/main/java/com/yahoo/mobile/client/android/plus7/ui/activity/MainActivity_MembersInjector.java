/*
 * Wires a MainActivity's data controller, event bus, data model and notification settings from
 * four providers held since construction. injectMembers throws NullPointerException on a null
 * activity, then sets every field with one get() per provider, in declaration order. Each of the
 * three static inject methods sets one field alone and skips the null check, so a caller can
 * refresh a single dependency. dataController has no static counterpart and is set only by
 * injectMembers.
 */
package com.yahoo.mobile.client.android.plus7.ui.activity;

import com.yahoo.mobile.client.android.plus7.controller.DataController;
import com.yahoo.mobile.client.android.plus7.database.DataModel;
import com.yahoo.mobile.client.android.plus7.notification.NotificationSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DataController> dataControllerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<DataModel> dataModelProvider;

  private final Provider<NotificationSettings> notificationProvider;

  /**
   * Parameters follow the field order (controller, event bus, data model, notification settings),
   * and create passes them through unchanged.
   */
  public MainActivity_MembersInjector(
      Provider<DataController> dataControllerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<DataModel> dataModelProvider,
      Provider<NotificationSettings> notificationProvider) {
    assert dataControllerProvider != null;
    this.dataControllerProvider = dataControllerProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert dataModelProvider != null;
    this.dataModelProvider = dataModelProvider;
    assert notificationProvider != null;
    this.notificationProvider = notificationProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<DataController> dataControllerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<DataModel> dataModelProvider,
      Provider<NotificationSettings> notificationProvider) {
    return new MainActivity_MembersInjector(
        dataControllerProvider, eventBusProvider, dataModelProvider, notificationProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataController = dataControllerProvider.get();
    instance.eventBus = eventBusProvider.get();
    instance.dataModel = dataModelProvider.get();
    instance.notification = notificationProvider.get();
  }

  /**
   * Sets only eventBus; a null instance fails here with a plain NullPointerException from the
   * assignment, not the message that injectMembers uses.
   */
  public static void injectEventBus(
      MainActivity instance, Provider<EventBus> eventBusProvider) {
    instance.eventBus = eventBusProvider.get();
  }

  public static void injectDataModel(
      MainActivity instance, Provider<DataModel> dataModelProvider) {
    instance.dataModel = dataModelProvider.get();
  }

  public static void injectNotification(
      MainActivity instance, Provider<NotificationSettings> notificationProvider) {
    instance.notification = notificationProvider.get();
  }
}
