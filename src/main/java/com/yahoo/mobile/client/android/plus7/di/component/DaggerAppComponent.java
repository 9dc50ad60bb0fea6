/*
 * Wires the app's shared services into one object graph. A Builder collects the module instances,
 * the constructor runs initialize once to create a provider for each service, and the accessor and
 * inject methods read from those providers. Every service provider is wrapped in DoubleCheck, so
 * its first get() builds the object through the module method and later calls return that same
 * cached instance. The members injectors draw from those cached providers, so an injected object
 * receives the same instances the accessors hand out.
 */
package com.yahoo.mobile.client.android.plus7.di.component;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.yahoo.mobile.client.android.plus7.api.ApiModule;
import com.yahoo.mobile.client.android.plus7.api.ApiModule_ApiServiceFactory;
import com.yahoo.mobile.client.android.plus7.api.ApiModule_OauthApiServiceFactory;
import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;
import com.yahoo.mobile.client.android.plus7.controller.DataController;
import com.yahoo.mobile.client.android.plus7.controller.DataController_MembersInjector;
import com.yahoo.mobile.client.android.plus7.database.DataModel;
import com.yahoo.mobile.client.android.plus7.di.module.ApplicationModule;
import com.yahoo.mobile.client.android.plus7.di.module.ApplicationModule_AppContextFactory;
import com.yahoo.mobile.client.android.plus7.di.module.ApplicationModule_DataControllerFactory;
import com.yahoo.mobile.client.android.plus7.di.module.ApplicationModule_DataModelFactory;
import com.yahoo.mobile.client.android.plus7.di.module.ApplicationModule_DatabaseFactory;
import com.yahoo.mobile.client.android.plus7.di.module.ApplicationModule_EventBusFactory;
import com.yahoo.mobile.client.android.plus7.di.module.ApplicationModule_NotificationSettingsFactory;
import com.yahoo.mobile.client.android.plus7.di.module.ApplicationModule_Y7analyticsFactory;
import com.yahoo.mobile.client.android.plus7.notification.NotificationSettings;
import com.yahoo.mobile.client.android.plus7.util.Y7AnalyticsHelper;
import com.yahoo.mobile.client.android.plus7.util.Y7AnalyticsHelper_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider below is assigned once in initialize and never replaced; being DoubleCheck
   * wrappers, each holds at most one instance.
   */
  private Provider<Context> appContextProvider;

  private Provider<ApiService> apiServiceProvider;

  private Provider<OAuthApiService> oauthApiServiceProvider;

  private Provider<EventBus> eventBusProvider;

  private Provider<DatabaseWrapper> databaseProvider;

  private Provider<DataModel> dataModelProvider;

  private Provider<DataController> dataControllerProvider;

  private Provider<NotificationSettings> notificationSettingsProvider;

  private Provider<Y7AnalyticsHelper> y7analyticsProvider;

  /**
   * Members injectors fill the injectable fields of objects created elsewhere, taking values from
   * the providers above.
   */
  private MembersInjector<DataController> dataControllerMembersInjector;

  private MembersInjector<Y7AnalyticsHelper> y7AnalyticsHelperMembersInjector;

  /**
   * Reached only through Builder.build, which has already checked that an ApplicationModule is set
   * and filled in a default ApiModule.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.appContextProvider =
        DoubleCheck.provider(ApplicationModule_AppContextFactory.create(builder.applicationModule));

    this.apiServiceProvider = DoubleCheck.provider(ApiModule_ApiServiceFactory.create(builder.apiModule));

    this.oauthApiServiceProvider = DoubleCheck.provider(ApiModule_OauthApiServiceFactory.create(builder.apiModule));

    this.eventBusProvider = DoubleCheck.provider(ApplicationModule_EventBusFactory.create(builder.applicationModule));

    this.databaseProvider =
        DoubleCheck.provider(ApplicationModule_DatabaseFactory.create(builder.applicationModule));

    // Must come after databaseProvider is assigned, because the factory keeps this provider
    // reference and calls it on first get(), so the DataModel is built with the single cached
    // DatabaseWrapper.
    this.dataModelProvider = DoubleCheck.provider(
        ApplicationModule_DataModelFactory.create(builder.applicationModule, databaseProvider));

    this.dataControllerProvider =
        DoubleCheck.provider(ApplicationModule_DataControllerFactory.create(builder.applicationModule));

    this.notificationSettingsProvider =
        DoubleCheck.provider(ApplicationModule_NotificationSettingsFactory.create(builder.applicationModule));

    this.y7analyticsProvider =
        DoubleCheck.provider(ApplicationModule_Y7analyticsFactory.create(builder.applicationModule));

    // Built from the cached providers, so injecting a DataController supplies the same EventBus,
    // API services, DataModel and Context that the accessors return.
    this.dataControllerMembersInjector = DataController_MembersInjector.create(
        eventBusProvider, apiServiceProvider, oauthApiServiceProvider, dataModelProvider, appContextProvider);

    // The analytics helper's injectable fields need only the API service.
    this.y7AnalyticsHelperMembersInjector = Y7AnalyticsHelper_MembersInjector.create(apiServiceProvider);
  }

  /**
   * Each accessor calls get() on its cached provider: the first call builds the object through the
   * module, and later calls return the same instance.
   */
  @Override
  public Context appContext() {
    return this.appContextProvider.get();
  }

  @Override
  public ApiService apiService() {
    return this.apiServiceProvider.get();
  }

  @Override
  public OAuthApiService oauthApiService() {
    return this.oauthApiServiceProvider.get();
  }

  @Override
  public EventBus eventBus() {
    return this.eventBusProvider.get();
  }

  @Override
  public DataModel dataModel() {
    return this.dataModelProvider.get();
  }

  @Override
  public DataController dataController() {
    return this.dataControllerProvider.get();
  }

  @Override
  public NotificationSettings notificationSettings() {
    return this.notificationSettingsProvider.get();
  }

  @Override
  public Y7AnalyticsHelper y7analytics() {
    return this.y7analyticsProvider.get();
  }

  /**
   * DataModel gets a no-op injector, so this call leaves the object unchanged.
   */
  @Override
  public void inject(DataModel object) {
    MembersInjectors.noOp().injectMembers(object);
  }

  @Override
  public void inject(DataController object) {
    dataControllerMembersInjector.injectMembers(object);
  }

  @Override
  public void inject(Y7AnalyticsHelper object) {
    y7AnalyticsHelperMembersInjector.injectMembers(object);
  }

  /**
   * Collects module instances before the component is built; both setters reject null and return
   * the builder for chaining.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private ApiModule apiModule;

    private Builder() {}

    /**
     * Throws IllegalStateException when no ApplicationModule was set, and replaces a missing
     * ApiModule with a new default one. Calling build twice gives two components with separate
     * provider caches.
     */
    public AppComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }
  }
}
