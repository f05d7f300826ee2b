/*
 * A Dagger Factory for the EventTrackerContract. It keeps one Provider for each parameter of
 * CoreModule.provideEventTracker: two Strings (apiKey and customerId), the Application, a
 * DeviceIdFacadeContract and a RequestContract. On get(), all five are resolved in argument order
 * and passed to the module, and the result is checked for null.
 */
package com.garsatia.core.di.modules;

import android.app.Application;
import com.garsatia.core.repository.EventTrackerContract;
import com.garsatia.core.repository.RequestContract;
import com.garsatia.core.util.deviceid.DeviceIdFacadeContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvideEventTrackerFactory implements Factory<EventTrackerContract> {
  private final CoreModule module;

  // apiKeyProvider and customerIdProvider share the type Provider<String>, so only their position
  // tells them apart. Swapping them in create() or the constructor still compiles but hands each
  // value to the wrong parameter.
  private final Provider<String> apiKeyProvider;

  private final Provider<String> customerIdProvider;

  private final Provider<Application> appProvider;

  private final Provider<DeviceIdFacadeContract> deviceIdWrapperProvider;

  private final Provider<RequestContract> garsatiaRequestProvider;

  public CoreModule_ProvideEventTrackerFactory(CoreModule module, Provider<String> apiKeyProvider, Provider<String> customerIdProvider, Provider<Application> appProvider, Provider<DeviceIdFacadeContract> deviceIdWrapperProvider, Provider<RequestContract> garsatiaRequestProvider) {
    this.module = module;
    this.apiKeyProvider = apiKeyProvider;
    this.customerIdProvider = customerIdProvider;
    this.appProvider = appProvider;
    this.deviceIdWrapperProvider = deviceIdWrapperProvider;
    this.garsatiaRequestProvider = garsatiaRequestProvider;
  }

  @Override
  public EventTrackerContract get() {
    // Provider order matches the module method's parameters one for one, and no value is kept
    // between calls, so every get() resolves all five again.
    return provideEventTracker(module, apiKeyProvider.get(), customerIdProvider.get(), appProvider.get(), deviceIdWrapperProvider.get(), garsatiaRequestProvider.get());
  }

  public static CoreModule_ProvideEventTrackerFactory create(CoreModule module, Provider<String> apiKeyProvider, Provider<String> customerIdProvider, Provider<Application> appProvider, Provider<DeviceIdFacadeContract> deviceIdWrapperProvider, Provider<RequestContract> garsatiaRequestProvider) {
    return new CoreModule_ProvideEventTrackerFactory(module, apiKeyProvider, customerIdProvider, appProvider, deviceIdWrapperProvider, garsatiaRequestProvider);
  }

  // Throws a NullPointerException if provideEventTracker returns null.
  public static EventTrackerContract provideEventTracker(CoreModule instance, String apiKey, String customerId, Application app, DeviceIdFacadeContract deviceIdWrapper, RequestContract garsatiaRequest) {
    return Preconditions.checkNotNullFromProvides(instance.provideEventTracker(apiKey, customerId, app, deviceIdWrapper, garsatiaRequest));
  }
}
