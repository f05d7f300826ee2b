/*
 * A Dagger Factory that builds a DeviceIdFacadeContract by passing an AppDatabase to
 * CoreModule.provideDeviceIdWrapper. Instances come from create(). Each get() asks dbProvider for
 * a database and calls the module again, and nothing is cached here.
 */
package com.garsatia.core.di.modules;

import com.garsatia.core.repository.db.AppDatabase;
import com.garsatia.core.util.deviceid.DeviceIdFacadeContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvideDeviceIdWrapperFactory implements Factory<DeviceIdFacadeContract> {
  private final CoreModule module;

  private final Provider<AppDatabase> dbProvider;

  public CoreModule_ProvideDeviceIdWrapperFactory(CoreModule module, Provider<AppDatabase> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public DeviceIdFacadeContract get() {
    return provideDeviceIdWrapper(module, dbProvider.get());
  }

  public static CoreModule_ProvideDeviceIdWrapperFactory create(CoreModule module, Provider<AppDatabase> dbProvider) {
    return new CoreModule_ProvideDeviceIdWrapperFactory(module, dbProvider);
  }

  public static DeviceIdFacadeContract provideDeviceIdWrapper(CoreModule instance, AppDatabase db) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(instance.provideDeviceIdWrapper(db));
  }
}
