/*
 * A Dagger Factory for the FingerprintFactoryContract made by
 * CoreModule.provideFingerprintGenerator. It depends on five bindings, each reached through its
 * own Provider: the Application, an EventTrackerContract, a SecurityManagerContract, a
 * DeviceIdFacadeContract and a LocationsContract. Other factories in this package produce four of
 * those types, so a single get() can set off a chain of module calls before this one runs.
 */
package com.garsatia.core.di.modules;

import android.app.Application;
import com.garsatia.core.location.LocationsContract;
import com.garsatia.core.repository.EventTrackerContract;
import com.garsatia.core.util.deviceid.DeviceIdFacadeContract;
import com.garsatia.core.util.fingerprint.FingerprintFactoryContract;
import com.garsatia.core.util.security.SecurityManagerContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvideFingerprintGeneratorFactory implements Factory<FingerprintFactoryContract> {
  private final CoreModule module;

  private final Provider<Application> appProvider;

  private final Provider<EventTrackerContract> eventTrackerProvider;

  private final Provider<SecurityManagerContract> securityManagerProvider;

  private final Provider<DeviceIdFacadeContract> deviceIdWrapperProvider;

  private final Provider<LocationsContract> locationManagerProvider;

  public CoreModule_ProvideFingerprintGeneratorFactory(CoreModule module, Provider<Application> appProvider, Provider<EventTrackerContract> eventTrackerProvider, Provider<SecurityManagerContract> securityManagerProvider, Provider<DeviceIdFacadeContract> deviceIdWrapperProvider, Provider<LocationsContract> locationManagerProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.eventTrackerProvider = eventTrackerProvider;
    this.securityManagerProvider = securityManagerProvider;
    this.deviceIdWrapperProvider = deviceIdWrapperProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  @Override
  public FingerprintFactoryContract get() {
    // Arguments are evaluated left to right, so eventTrackerProvider.get() runs before
    // securityManagerProvider.get(). An exception from an earlier provider stops the later ones
    // from being asked, and the module method is never reached.
    return provideFingerprintGenerator(module, appProvider.get(), eventTrackerProvider.get(), securityManagerProvider.get(), deviceIdWrapperProvider.get(), locationManagerProvider.get());
  }

  public static CoreModule_ProvideFingerprintGeneratorFactory create(CoreModule module, Provider<Application> appProvider, Provider<EventTrackerContract> eventTrackerProvider, Provider<SecurityManagerContract> securityManagerProvider, Provider<DeviceIdFacadeContract> deviceIdWrapperProvider, Provider<LocationsContract> locationManagerProvider) {
    return new CoreModule_ProvideFingerprintGeneratorFactory(module, appProvider, eventTrackerProvider, securityManagerProvider, deviceIdWrapperProvider, locationManagerProvider);
  }

  // The static entry point takes dependencies that are already built. The module result must be
  // non-null, or checkNotNullFromProvides throws.
  public static FingerprintFactoryContract provideFingerprintGenerator(CoreModule instance, Application app, EventTrackerContract eventTracker, SecurityManagerContract securityManager, DeviceIdFacadeContract deviceIdWrapper, LocationsContract locationManager) {
    return Preconditions.checkNotNullFromProvides(instance.provideFingerprintGenerator(app, eventTracker, securityManager, deviceIdWrapper, locationManager));
  }
}
